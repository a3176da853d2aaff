/*
 * Drives the end of the flow: a chooser for Notes picks a built-in icon, renames it and presses
 * OK. The test then waits for the pinned shortcut, lets the result broadcast reach
 * IconShortcutReceiver, and opens the success page that the receiver starts. A second test checks
 * that findProviderAuthority matches a provider by its write permission and returns null when
 * nothing matches.
 */
package com.talvelor.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import b.t.ImageUtils;

import com.talvelor.icon.activity.IconChooseActivity;
import com.talvelor.icon.activity.IconSucceedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 7 and 8: creating the shortcut and the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    @Test
    public void okPinsShortcutAndResultOpensSuccessPage() throws Exception {
        SampleApps.install(RuntimeEnvironment.getApplication());
        IconChooseActivity chooser = Robolectric.buildActivity(IconChooseActivity.class, SampleApps.chooserIntent(0)).setup().get();
        // Position 4 is the fifth built-in icon, whose bitmap the success page later shows.
        chooser.systemIconGrid.performItemClick(chooser.systemIconGrid, 4, 4);
        chooser.titleEdit.setText("My Notes");
        chooser.okView.performClick();
        // OK must show a dialog, and the end of the test expects it to be dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShortcutManager shortcuts = chooser.getSystemService(ShortcutManager.class);
        // The pin may land after the click returns, so the test polls up to 100 times at 100 ms
        // each, about ten seconds, before reading the list.
        for (int i = 0; i < 100 && shortcuts.getPinnedShortcuts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("My Notes", pinned.get(0).getShortLabel().toString());
        // The shortcut opens the Notes activity named by the chooser intent's ClassName.
        assertEquals("com.example.notes.NotesActivity", pinned.get(0).getIntent().getComponent().getClassName());

        // Idling delivers the result broadcast, and its receiver starts the page from the
        // application context, which is where the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent succeed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IconSucceedActivity.class.getName(), succeed.getComponent().getClassName());
        IconSucceedActivity page = Robolectric.buildActivity(IconSucceedActivity.class, succeed).setup().get();
        // The success title is the edited text, which the result broadcast carries as AppTitle.
        assertEquals("My Notes", page.titleView.getText().toString());
        // The picked built-in icon (blue), drawn at its own size.
        Bitmap icon = ((BitmapDrawable) page.iconView.getDrawable()).getBitmap();
        assertEquals(48, icon.getWidth());
        assertTrue(Color.blue(icon.getPixel(10, 10)) > 200 && Color.red(icon.getPixel(10, 10)) < 50);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launcherSettingsAuthorityIsFoundByPermission() {
        // A launcher package whose settings provider declares only a write permission.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        ProviderInfo settings = new ProviderInfo();
        settings.packageName = launcher.packageName;
        settings.name = "SettingsProvider";
        settings.authority = "com.example.launcher.settings";
        settings.writePermission = "com.android.launcher.permission.READ_SETTINGS";
        launcher.providers = new ProviderInfo[]{settings};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);

        // A match on writePermission alone is enough, because the helper checks both read and
        // write.
        assertEquals("com.example.launcher.settings", ImageUtils.findProviderAuthority(RuntimeEnvironment.getApplication(), "com.android.launcher.permission.READ_SETTINGS"));
        // An unmatched permission scans every package and returns null.
        assertNull(ImageUtils.findProviderAuthority(RuntimeEnvironment.getApplication(), "com.example.other.permission.READ_SETTINGS"));
    }
}
