/*
 * Checks that tapping wallpaper thumbnails stores the last choice in the changeWall preferences
 * and shows a toast. It also checks that a freshly built IconMain paints that image behind its
 * grid.
 */
package com.talvelor.icon;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.talvelor.icon.ChangeWallpaper.LoChangeWallpaperActivity;
import com.talvelor.icon.activity.IconMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: choosing the background that IconMain shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Test
    public void lastTappedThumbnailIsStoredAndShownBehindTheGrid() {
        LoChangeWallpaperActivity wallpaper = Robolectric.buildActivity(LoChangeWallpaperActivity.class).setup().get();
        wallpaper.secondImageView.performClick();
        // Two taps in a row: the second overwrites the first, so the later tap's image, bg04, is
        // the one expected.
        wallpaper.fourthImageView.performClick();
        assertEquals(R.mipmap.bg04, wallpaper.getSharedPreferences("changeWall", Context.MODE_PRIVATE).getInt("bg", 0));
        assertEquals(wallpaper.getString(R.string.t6), ShadowToast.getTextOfLatestToast());

        IconMain main = Robolectric.buildActivity(IconMain.class).setup().get();
        // Only the top-left pixel is compared with a fresh decode of bg04; the cast fails if the
        // background is not a BitmapDrawable.
        int shown = ((BitmapDrawable) main.gridView.getBackground()).getBitmap().getPixel(0, 0);
        assertEquals(BitmapFactory.decodeResource(main.getResources(), R.mipmap.bg04).getPixel(0, 0), shown);
    }
}
