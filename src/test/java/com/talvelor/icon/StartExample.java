/*
 * Installs sample apps into the Robolectric application and brings IconMain up fully. It then
 * prints each grid entry's title, package and class. Last, it renders the window's decor view into
 * a bitmap and saves it as a PNG.
 */
package com.talvelor.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.icon.data.AppItem;

import com.talvelor.icon.activity.IconMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start: installs sample apps, starts IconMain as the launcher would, prints what its grid
 * shows and writes target/icon-main.png. Run by name (see README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        SampleApps.install(RuntimeEnvironment.getApplication());
        // setupActivity drives the activity through create, start and resume, so the adapter's
        // items are filled before they are read.
        IconMain main = Robolectric.setupActivity(IconMain.class);
        for (AppItem item : main.adapter.items) {
            System.out.println("grid entry: " + item.title + " | " + item.packageName + " | " + item.className);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist, the stream
        // constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/icon-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/icon-main.png");
    }
}
