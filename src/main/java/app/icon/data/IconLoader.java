/*
 * Wraps the context's package manager to load icon drawables, either from a resource ID or from
 * the platform's default activity icon. icons starts as an empty list for callers to fill.
 */
package app.icon.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the icons of launchable activities and holds the items that IconMain lists.
 */
public class IconLoader {
    public PackageManager packageManager;
    public List<AppItem> icons = new ArrayList<>();

    public IconLoader(Context context) {
        packageManager = context.getPackageManager();
    }

    public Drawable loadIcon(Resources resources, int iconId) {
        // The null theme loads the drawable without resolving theme attributes.
        return resources.getDrawable(iconId, null);
    }

    public Drawable loadDefaultIcon() {
        return packageManager.getDefaultActivityIcon();
    }
}
