/*
 * Covers the routes into IconCropActivity and the crop itself. The camera test runs through the
 * permission request, a capture that leaves no file and a capture that writes one. The gallery
 * test feeds file, media-document and raw downloads URIs and checks the path the crop screen
 * receives. The crop tests load a rotated JPEG, clip it back to the chooser, and back out with no
 * image.
 */
package com.talvelor.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;

import b.t.ImageUtils;

import com.talvelor.icon.activity.IconChooseActivity;
import com.talvelor.icon.activity.IconCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs 4 to 6: camera photo, gallery photo, crop.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest {
    /** The device's media store: the image row whose _id is the selection argument. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are the requested projection, so the single value lands in
            // whichever column was asked for, here _data.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the _id=? selection gets a row, and any other query returns an empty cursor
            // that getDataColumn turns into null. Example: argument 42 gives
            // /storage/emulated/0/DCIM/img42.jpg.
            if ("_id=?".equals(selection)) {
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/img" + selectionArgs[0] + ".jpg"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // The other operations do nothing, because the tests only query this provider.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private IconChooseActivity chooser() {
        // Every test that uses this starts from a chooser for APPS[0], the Notes app.
        return Robolectric.buildActivity(IconChooseActivity.class, SampleApps.chooserIntent(0)).setup().get();
    }

    /** Plays the other app's answer to the chooser's last request and returns what opens next. */
    private Intent answer(IconChooseActivity chooser, Intent result) {
        ShadowActivity shadow = shadowOf(chooser);
        // A click that started no result request leaves this null and the call fails, so each call
        // must follow a button click.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        while (shadow.getNextStartedActivity() != null) {
            // Drops what was started before the answer.
        }
        // -1 is Activity.RESULT_OK, and the request intent pairs the answer with the chooser's
        // request code.
        shadow.receiveResult(request, -1, result);
        // Returns null when the answer started nothing.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void cameraAsksForPermissionThenCaptureOpensCrop() {
        IconChooseActivity chooser = chooser();
        chooser.cameraButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(chooser).getLastRequestedPermission();
        // Without the camera permission, the click asks for permissions with request code 3, and
        // camera is the third permission requested.
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[2]);
        // The permission dialog is started; no capture is.
        assertEquals(3, shadowOf(chooser).getNextStartedActivityForResult().requestCode);
        // Peeking leaves the queue untouched, and null shows that no capture started alongside the
        // dialog.
        assertNull(shadowOf(chooser).peekNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A capture that left no file opens nothing.
        chooser.cameraButton.performClick();
        Intent capture = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        // Once the permission is granted, the same button starts the capture action with a file
        // provider URI under camera/, named after the chooser's photoFile.
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Uri output = capture.getParcelableExtra("output");
        assertEquals("content://com.talvelor.icon.fileprovider/camera/" + chooser.photoFile.getName(), output.toString());
        // A camera given an output URI answers without an intent.
        assertNull(answer(chooser, null));

        chooser.cameraButton.performClick();
        // A real JPEG at photoFile before the answer is what lets this capture open the crop
        // screen.
        chooser.photoFile.getParentFile().mkdirs();
        writeJpeg(chooser.photoFile, 0);
        Intent crop = answer(chooser, null);
        assertEquals(IconCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the file path rather than the URI, plus the Notes title from
        // APPS[0].
        assertEquals(chooser.photoFile.getPath(), crop.getStringExtra("pathName"));
        assertEquals("Notes", crop.getStringExtra("AppTitle"));
    }

    @Test
    public void galleryFileAndMediaDocumentUrisOpenCropWithPath() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IconChooseActivity chooser = chooser();
        chooser.photoButton.performClick();
        // The photo button asks for content through the GET_CONTENT action.
        assertEquals("android.intent.action.GET_CONTENT", shadowOf(chooser).peekNextStartedActivityForResult().intent.getAction());
        Intent crop = answer(chooser, new Intent().setData(Uri.parse("file:///storage/emulated/0/Pictures/a.jpg")));
        assertEquals("/storage/emulated/0/Pictures/a.jpg", crop.getStringExtra("pathName"));

        // The media and downloads documents providers, found by the DOCUMENTS_PROVIDER intent, and
        // the media store.
        for (String name : new String[]{"media", "downloads"}) {
            ProviderInfo documents = new ProviderInfo();
            // Authorities follow the com.android.providers.<name>.documents pattern that the
            // document URIs below use.
            documents.authority = "com.android.providers." + name + ".documents";
            documents.packageName = "com.android.providers." + name;
            documents.name = name + "DocumentsProvider";
            shadowOf(chooser.getPackageManager()).addOrUpdateProvider(documents);
            shadowOf(chooser.getPackageManager()).addIntentFilterForProvider(
                    new ComponentName(documents.packageName, documents.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        // Registered under the authority media, so the chooser's media-store query reaches
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        chooser = chooser();
        chooser.photoButton.performClick();
        // The expected img42.jpg can only come from MediaStoreProvider answering an _id=? query
        // with argument 42, so the chooser must use the part of image:42 after the colon as that
        // argument.
        crop = answer(chooser, new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
        assertEquals("/storage/emulated/0/DCIM/img42.jpg", crop.getStringExtra("pathName"));
        assertEquals(IconCropActivity.class.getName(), crop.getComponent().getClassName());

        // Newer systems give Downloads IDs such as "raw:" and a path.
        chooser = chooser();
        chooser.photoButton.performClick();
        crop = answer(chooser, new Intent().setData(DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/b.jpg")));
        // The path after raw: is expected exactly as given.
        assertEquals("/storage/emulated/0/Download/b.jpg", crop.getStringExtra("pathName"));
    }

    @Test
    public void cropLoadsRotatedImageAndClipBringsRoundedSquare() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        image.getParentFile().mkdirs();
        // The ROTATE_90 EXIF tag must make the crop screen turn the 200 by 100 image upright.
        writeJpeg(image, ExifInterface.ORIENTATION_ROTATE_90);
        // Reuses the Weather chooser intent's extras, so the crop screen carries the AppTitle
        // Weather back to the chooser.
        Intent intent = new Intent(SampleApps.chooserIntent(1)).setClass(RuntimeEnvironment.getApplication(), IconCropActivity.class);
        IconCropActivity crop = Robolectric.buildActivity(IconCropActivity.class, intent.putExtra("pathName", image.getPath())).setup().get();
        // Lets work queued on the main thread finish before the crop view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 200x100 turned by 90 degrees, widened to 960.
        assertEquals(960, crop.cropView.getBitmap().getWidth());
        // The turn gives 100 by 200, and scaling the width from 100 to 960 is a factor of 9.6, so
        // the height of 200 becomes 1920.
        assertEquals(1920, crop.cropView.getBitmap().getHeight());
        // Read while the bar is still at its max, and later expected as the clipped bitmap's side.
        int side = (int) crop.cropView.getClipWidth();
        // At the bar's max the frame is a circle: the corner stays clear.
        assertEquals(Color.TRANSPARENT, crop.cropView.getCroppedBitmap().getPixel(0, 0));

        // Progress 0 gives a corner radius of 0 through CropSeekListener, which makes a plain
        // square.
        crop.sizeSeekBar.setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Clip starts the chooser again instead of returning a result, and the bitmap travels
        // through ImageUtils.croppedBitmap.
        crop.clipButton.performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals("Weather", back.getStringExtra("AppTitle"));
        ActivityController<IconChooseActivity> controller = Robolectric.buildActivity(IconChooseActivity.class, back).setup();
        IconChooseActivity chooser = controller.get();
        Bitmap clipped = ((BitmapDrawable) chooser.iconPreview.getBackground()).getBitmap();
        assertEquals(side, clipped.getWidth());
        assertEquals(side, clipped.getHeight());
        // The image is a uniform red fill, so any pixel inside it, here the centre of 960 by 1920,
        // must match the clipped corner now that no rounding clears it.
        assertEquals(crop.cropView.getBitmap().getPixel(480, 960), clipped.getPixel(0, 0));
        assertTrue(chooser.okView.isEnabled());
        controller.destroy();
        // Destroying the chooser must clear the shared crop, so that no later screen picks it up.
        assertNull(ImageUtils.croppedBitmap);
    }

    @Test
    public void backReturnsToChooserWithoutBitmap() {
        // Resets a static crop that other tests in the same process may have left, so that the
        // final null check means something.
        ImageUtils.croppedBitmap = null;
        Intent intent = new Intent(SampleApps.chooserIntent(1)).setClass(RuntimeEnvironment.getApplication(), IconCropActivity.class);
        // The intent has no pathName extra, so the crop screen has no image to load.
        IconCropActivity crop = Robolectric.buildActivity(IconCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no image loaded a touch on the laid-out crop view changes nothing.
        assertTrue(crop.cropView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // Back must start a chooser and finish the crop screen without storing any crop.
        crop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(IconChooseActivity.class.getName(), back.getComponent().getClassName());
        assertNull(ImageUtils.croppedBitmap);
        assertTrue(crop.isFinishing());
    }

    private static void writeJpeg(File file, int orientation) {
        // The bitmap is a solid red 200 by 100, so a turn shows as swapped width and height and
        // every pixel matches.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Closed before ExifInterface opens the file, so every JPEG byte is written first; the
            // try block's second close does nothing more.
            out.close();
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file with the new orientation tag; 0 is the undefined
            // orientation that the camera test uses.
            exif.saveAttributes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
