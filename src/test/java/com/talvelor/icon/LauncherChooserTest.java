/*
 * Drives IconMain and IconChooseActivity under Robolectric against the sample apps. The tests
 * cover listing the launcher activities, tapping one to reach the chooser with its extras, and
 * switching tabs and picking a built-in icon. Each test builds its activities fresh from setup or
 * from an intent.
 */
package com.talvelor.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.icon.data.AppItem;

import com.talvelor.icon.activity.IconChooseActivity;
import com.talvelor.icon.activity.IconMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 1 to 3: the launcher list, picking an app, built-in icons.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherChooserTest {
    @Before
    public void installApps() {
        // Runs before every test, so the sample apps are in the package manager before IconMain
        // queries it.
        SampleApps.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherListShowsEveryLaunchableActivity() {
        IconMain main = Robolectric.buildActivity(IconMain.class).setup().get();
        List<String> entries = new ArrayList<>();
        for (AppItem item : main.adapter.items) {
            // Title and class are joined so that one match checks both together.
            entries.add(item.title + "|" + item.className);
        }
        for (String[] app : SampleApps.APPS) {
            assertTrue(entries.toString(), entries.contains(app[2] + "|" + app[1]));
        }
        // The app's own launcher activity is listed alongside the sample apps.
        assertTrue(entries.contains("Icon Changer|com.talvelor.icon.activity.IconMain"));
        // The grid shows exactly the adapter's entries.
        assertEquals(entries.size(), main.gridView.getCount());
    }

    @Test
    public void tapOpensChooserWithTitleAndAppIcon() {
        IconMain main = Robolectric.buildActivity(IconMain.class).setup().get();
        int position = 0;
        // Searches by title; the test fails with an index error if Weather is missing.
        while (!main.adapter.getItem(position).title.equals("Weather")) {
            position++;
        }
        // Goes through the grid's item click listener, as a real tap would.
        main.gridView.performItemClick(main.gridView, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IconChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.weather.MainActivity", intent.getStringExtra("ClassName"));

        IconChooseActivity chooser = Robolectric.buildActivity(IconChooseActivity.class, intent).setup().get();
        assertEquals("Weather", chooser.titleEdit.getText().toString());
        // SampleApps gave each package a distinct colour, so a matching colour proves the preview
        // shows this app's own icon.
        int weatherIcon = ((ColorDrawable) RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationIcon(chooser.info)).getColor();
        assertEquals(weatherIcon, ((ColorDrawable) chooser.iconPreview.getBackground()).getColor());
        // No icon has been picked yet, so OK stays off.
        assertFalse(chooser.okView.isEnabled());
    }

    @Test
    public void tabsSwitchPanelsAndBuiltInIconEnablesOk() {
        IconChooseActivity chooser = Robolectric.buildActivity(IconChooseActivity.class, SampleApps.chooserIntent(0)).setup().get();
        // Tab 1 hides the icon grid and shows the camera and photo panel; tab 0 reverses this.
        chooser.tabLayout.getTabAt(1).select();
        assertEquals(View.GONE, chooser.systemIconGrid.getVisibility());
        assertEquals(View.VISIBLE, chooser.cameraPhotoLayout.getVisibility());
        chooser.tabLayout.getTabAt(0).select();
        assertEquals(View.VISIBLE, chooser.systemIconGrid.getVisibility());
        assertEquals(View.GONE, chooser.cameraPhotoLayout.getVisibility());

        // Position 2 is the third built-in icon. Picking it must enable OK and fill the preview
        // with a bitmap drawable.
        chooser.systemIconGrid.performItemClick(chooser.systemIconGrid, 2, 2);
        assertTrue(chooser.okView.isEnabled());
        BitmapDrawable picked = (BitmapDrawable) chooser.iconPreview.getBackground();
        assertEquals(0xFFFDD835, picked.getBitmap().getPixel(0, 0));
    }
}
