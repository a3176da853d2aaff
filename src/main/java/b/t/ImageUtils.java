/*
 * Static helpers and process-wide state for the chooser, crop and pin flow: a content query for a
 * _data path, a scan of installed packages for a provider by permission, and small bitmap helpers.
 * The bitmaps outlive any one screen, so IconPickListener clears croppedBitmap on a pick and
 * IconShortcutReceiver reads pinnedBitmap when the result arrives.
 */
package b.t;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Shared state and helpers of the chooser and crop screens: croppedBitmap is the cropped icon that
 * the crop screen hands to the chooser, pinnedBitmap the icon of the last pin request.
 */
public class ImageUtils {
    public static Bitmap croppedBitmap;
    public static Bitmap pinnedBitmap;

    /**
     * The "_data" column of the first row that the query of uri gives, or null when there is no
     * cursor or no row.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result makes moveToFirst false and returns null. A missing column makes
            // getColumnIndexOrThrow throw, and the finally block still closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The authority of an installed content provider whose read or write permission is
     * permission, or null when there is none.
     */
    public static String findProviderAuthority(Context context, String permission) {
        // Returns the first match in installed-package order. permission must not be null, because
        // equals is called on it.
        for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            // A package that declares no providers can have a null array here rather than an empty
            // one.
            if (packageInfo.providers == null) {
                continue;
            }
            for (ProviderInfo provider : packageInfo.providers) {
                if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                    return provider.authority;
                }
            }
        }
        return null;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        // The drawable takes its density from the system resources rather than from an app
        // context.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Whether an image turned by degree swaps its width and height.
     */
    public static boolean isQuarterTurn(int degree) {
        // Only exact values count, so -90 or 450 return false.
        return degree == 90 || degree == 270;
    }
}
