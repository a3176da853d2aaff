/*
 * Plain data holder with no behaviour: the package, activity class, label and icon of one entry.
 */
package app.icon.data;

import android.graphics.drawable.Drawable;

/**
 * One launchable activity of the device, as IconMain lists it.
 */
public class AppItem {
    public String packageName;
    public String className;
    public String title;
    public Drawable icon;
}
