/*
 * Lists every activity that appears in the launcher as an AppItem with its package, class, label
 * and icon, and shows them in a grid whose taps go to IconMainClickListener. On each resume, a
 * background saved in the "changeWall" preferences is applied to the grid.
 */
package com.talvelor.icon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.GridView;

import app.icon.data.AppItem;
import app.icon.data.IconGridAdapter;
import app.icon.data.IconLoader;
import app.icon.listener.IconMainClickListener;

import com.talvelor.icon.R;

import java.util.List;

public class IconMain extends Activity {

    public static IconMain instance;
    public GridView gridView;
    public IconGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_main);
        instance = this;
        gridView = (GridView) findViewById(R.id.grid_view);
        IconLoader loader = new IconLoader(instance) ;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity that answers MAIN with the LAUNCHER category becomes one grid item, in
        // the order the package manager returns them.
        List<ResolveInfo> resolveInfoList = loader.packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            AppItem item = new AppItem();
            item.packageName = resolveInfo.activityInfo.packageName;
            item.className = resolveInfo.activityInfo.name;
            item.title = resolveInfo.loadLabel(loader.packageManager).toString();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            Resources resources = null;
            try {
                // If the app's resources cannot be loaded, resources stays null and the default
                // icon is used.
                resources = loader.packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            int iconId;
            Drawable icon;
            // getIconResource gives the activity's own icon or else its application's icon, and 0
            // only when neither is set, which also falls back to the default icon.
            if (resources != null && (iconId = activityInfo.getIconResource()) != 0) {
                icon = loader.loadIcon(resources, iconId);
            } else {
                icon = loader.loadDefaultIcon();
            }
            item.icon = icon;
            // Items go into loader.icons, the same list the grid adapter is given below.
            loader.icons.add(item);
        }
        List<AppItem> appItemList = loader.icons;
        adapter = new IconGridAdapter(instance, appItemList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new IconMainClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background chosen in LoChangeWallpaperActivity, behind the grid.
        int background = getSharedPreferences("changeWall", MODE_PRIVATE).getInt("bg", 0);
        // 0 is the default for a missing key, so without a saved choice the grid keeps its layout
        // background.
        if (background != 0) {
            gridView.setBackgroundResource(background);
        }
    }
}
