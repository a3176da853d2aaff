/*
 * Installs three launchable apps into Robolectric's package manager. Each gets a package with a
 * label, one activity with a MAIN and LAUNCHER filter, and an application icon in its own colour.
 * chooserIntent builds the intent that IconMainClickListener would send for one of them.
 */
package com.talvelor.icon;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import com.talvelor.icon.activity.IconChooseActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * The device's part: installs launchable sample apps into Robolectric's package manager.
 */
public class SampleApps {
    /**
     * The columns are package, activity class and title, which the tests index as [0], [1] and
     * [2].
     */
    public static final String[][] APPS = {
            {"com.example.notes", "com.example.notes.NotesActivity", "Notes"},
            {"com.example.weather", "com.example.weather.MainActivity", "Weather"},
            {"com.example.camera", "com.example.camera.CameraActivity", "Camera"}};

    /** What IconMain's tap sends to the chooser for APPS[index]. */
    public static Intent chooserIntent(int index) {
        // Uses the same extra keys that IconMainClickListener puts, so tests can open the chooser
        // without going through IconMain.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconChooseActivity.class);
        intent.putExtra("AppTitle", APPS[index][2]);
        intent.putExtra("PackageName", APPS[index][0]);
        intent.putExtra("ClassName", APPS[index][1]);
        return intent;
    }

    public static void install(Context context) {
        int colour = 0xFF00897B;
        for (String[] app : APPS) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = app[0];
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = app[0];
            // The label is set on both the application and the activity, so either lookup returns
            // the title.
            packageInfo.applicationInfo.nonLocalizedLabel = app[2];
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
            ComponentName component = new ComponentName(app[0], app[1]);
            ActivityInfo activityInfo = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
            activityInfo.nonLocalizedLabel = app[2];
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launcher queries match on MAIN with LAUNCHER, so without this filter the app would
            // not be listed.
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
            // The colour is raised before it is used, so Notes gets 0xFF20A99B, Weather 0xFF40C9BB
            // and Camera 0xFF60E9DB, with no carry into the alpha byte.
            shadowOf(context.getPackageManager()).setApplicationIcon(app[0], new ColorDrawable(colour += 0x202020));
        }
    }
}
