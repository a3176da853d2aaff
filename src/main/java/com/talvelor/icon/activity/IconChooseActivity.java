/*
 * Lets the user pick a new icon and title for the launcher activity named by the PackageName and
 * ClassName extras, then asks the launcher to add a shortcut with them. An image comes from the
 * built-in icon grid, the gallery (request 100) or the camera (request 101); gallery and camera
 * images are first sent to IconCropActivity, which finishes this screen and later starts a fresh
 * one, handing the cropped bitmap back through the static ImageUtils.croppedBitmap. On OK the
 * chosen bitmap is built, the launcher's favorites are checked for the title, a progress dialog is
 * shown, and a worker thread places the shortcut after three seconds. The static instance field is
 * the context and listener for most calls, so onCreate must set it before anything else runs.
 */
package com.talvelor.icon.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import b.t.ImageUtils;

import app.icon.data.BottomIconAdapter;
import app.icon.listener.IconPickListener;
import app.icon.listener.TabSelectListener;
import app.icon.resource.IconResources;

import com.google.android.material.tabs.TabLayout;
import com.talvelor.icon.R;
import com.talvelor.icon.service.IconShortcutReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class IconChooseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used as this screen's context, click listener and dialog owner.
     */
    public static IconChooseActivity instance;
    /**
     * Index 2, CAMERA, is the only entry checked before the camera or gallery opens; all three are
     * requested together under code 3.
     */
    public static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    public BottomIconAdapter iconAdapter;
    /**
     * Bitmap built when OK is pressed; the shortcut thread reads it after its three-second wait.
     */
    public Bitmap curBitmap;
    public LinearLayout backLayout;
    public EditText titleEdit;
    public TextView okView;
    public GridView systemIconGrid;
    public RelativeLayout photoButton;
    public RelativeLayout cameraButton;
    public TabLayout tabLayout;
    public LinearLayout cameraPhotoLayout;
    /**
     * Points to photoFile: a FileProvider URI on API 24 and later, a file URI below it.
     */
    public Uri imageUri;// 记录拍摄的相片方便进行裁剪相片图片路径
    /**
     * Target file of the camera capture; on API 24 and later its path is what the result handler
     * reads.
     */
    public File photoFile;
    public String appPackagename;
    public String appClassname;
    public String appTitle;//存储桌面图标名字
    public Drawable aicon;
    public String imagePath;
    public ImageView iconPreview;
    public Dialog progressDialog;//加载Dialog
    public ApplicationInfo info;
    public PackageManager pm;

    /**
     * Request 100 is the gallery pick and 101 is the camera capture. A gallery result without an
     * intent, request 0 or any other code does nothing. A camera given an output URI may answer
     * without an intent, so the capture is judged by its file alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 0 && (intent != null || requestCode == 101)) {
            Intent cropIntent;
            if (requestCode != 100) {
                if (requestCode != 101) {
                    return;
                }
                // On API 24 and later imageUri is a FileProvider content URI whose path is not a
                // file path, so the path is taken from photoFile; below 24 the file URI's encoded
                // path is the file path itself.
                if (Build.VERSION.SDK_INT >= 24) {
                    this.imagePath = String.valueOf(this.photoFile);
                } else {
                    this.imagePath = this.imageUri.getEncodedPath();
                }
                File file = new File(this.imagePath);
                // A cancelled or failed capture leaves no file behind, so no crop starts and this
                // screen stays open.
                if (!file.exists()) {
                    finishActivity(requestCode);
                    return;
                }
                cropIntent = new Intent(instance, IconCropActivity.class);
            } else {
                IconChooseActivity activity = instance;
                Uri data = intent.getData();
                String path = null;
                if (data != null) {
                    if (activity != null) {
                        // Document URIs carry an ID whose form depends on the provider, so each
                        // known authority is turned into a file path its own way; other
                        // authorities leave path null.
                        if (DocumentsContract.isDocumentUri(activity, data)) {
                            if ("com.android.externalstorage.documents".equals(data.getAuthority())) {
                                // An ID such as "primary:DCIM/a.jpg" splits into "primary" and
                                // "DCIM/a.jpg", giving the external storage directory plus
                                // "/DCIM/a.jpg"; IDs on any other volume leave path null.
                                String[] split = DocumentsContract.getDocumentId(data).split(":");
                                if ("primary".equalsIgnoreCase(split[0])) {
                                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                                }
                            } else if ("com.android.providers.downloads.documents".equals(data.getAuthority())) {
                                // A numeric ID is a row of the public downloads and a "raw:" ID
                                // holds the path itself. Any other ID, such as "msf:12", leaves
                                // the path null.
                                String id = DocumentsContract.getDocumentId(data);
                                if (id.startsWith("raw:")) {
                                    path = id.substring(4);
                                } else if (TextUtils.isDigitsOnly(id)) {
                                    data = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                                    path = ImageUtils.getDataColumn(activity, data, null, null);
                                }
                            } else if ("com.android.providers.media.documents".equals(data.getAuthority())) {
                                // An ID such as "image:42" selects the images table and looks up
                                // the row whose _id is 42.
                                String[] split = DocumentsContract.getDocumentId(data).split(":");
                                String type = split[0];
                                Uri uri = null;
                                if ("image".equals(type)) {
                                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                } else if ("video".equals(type)) {
                                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                } else if ("audio".equals(type)) {
                                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                }
                                path = ImageUtils.getDataColumn(activity, uri, "_id=?", new String[]{split[1]});
                            }
                        } else if ("content".equalsIgnoreCase(data.getScheme())) {
                            // For this authority the path is taken from the URI's last segment;
                            // every other content URI is looked up through its data column.
                            path = "com.google.android.apps.photos.content".equals(data.getAuthority()) ? data.getLastPathSegment() : ImageUtils.getDataColumn(activity, data, null, null);
                        } else if ("file".equalsIgnoreCase(data.getScheme())) {
                            path = data.getPath();
                        }
                    }
                }
                // path stays null when no branch above matched, and IconCropActivity then receives
                // a null pathName.
                this.imagePath = path;
                cropIntent = new Intent(instance, IconCropActivity.class);
            }
            // The title is read from the edit box now, so edits made before picking an image carry
            // through the crop screen and back.
            cropIntent.putExtra("AppTitle", this.titleEdit.getText().toString());
            cropIntent.putExtra("pathName", this.imagePath);
            cropIntent.putExtra("PackageName", this.appPackagename);
            cropIntent.putExtra("ClassName", this.appClassname);
            startActivity(cropIntent);
            // This screen closes because the crop screen always opens a new IconChooseActivity
            // rather than returning here.
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Starts true and is set false only in the OK branch, so in the photo branch it is still
        // true and only the camera permission decides.
        boolean shortcutExists = true;
        switch (id) {
            case R.id.bt_tv_ok: {
                try {
                    // If reading the title fails, a single space is used as the shortcut name.
                    this.appTitle = this.titleEdit.getText().toString();
                    if (this.appTitle == null) {
                        this.appTitle = " ";
                    }
                } catch (Throwable unused) {
                    this.appTitle = " ";
                }
                // A bitmap left in ImageUtils.croppedBitmap by the crop screen takes priority.
                // Otherwise the preview's background drawable is drawn into a bitmap at its
                // intrinsic size, which must be positive for createBitmap.
                if (ImageUtils.croppedBitmap != null) {
                    this.curBitmap = ImageUtils.croppedBitmap;
                } else {
                    // The preview's background is moved into its image drawable, and the same
                    // drawable is then drawn into the bitmap.
                    this.aicon = this.iconPreview.getBackground();
                    this.iconPreview.setBackground(null);
                    this.iconPreview.setImageDrawable(this.aicon);
                    Drawable drawable = this.aicon;
                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    // An opaque drawable gets RGB_565 at two bytes per pixel, and anything else
                    // gets ARGB_8888 to keep alpha; a 192×192 translucent icon takes 192×192×4 =
                    // 147456 bytes.
                    Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(createBitmap);
                    drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                    drawable.draw(canvas);
                    this.curBitmap = createBitmap;
                }
                // 查询桌面是否已有同名快捷方式
                Context context = instance;
                String title = this.appTitle;
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    StringBuilder builder = new StringBuilder();
                    // First looks for a provider authority guarded by the generic launcher
                    // READ_SETTINGS permission; if none exists, the default home activity is
                    // resolved and the lookup is repeated with its package's own READ_SETTINGS
                    // permission.
                    String authority = ImageUtils.findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
                    if (authority == null || authority.trim().equals("")) {
                        Intent homeIntent = new Intent("android.intent.action.MAIN");
                        homeIntent.addCategory("android.intent.category.HOME");
                        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        // A resolution to the "android" package, which happens when no single home
                        // app is the default, gives an empty prefix.
                        String launcherPackage = activityInfo != null && !activityInfo.packageName.equals("android")
                                ? resolveInfo.activityInfo.packageName : "";
                        authority = ImageUtils.findProviderAuthority(context, launcherPackage + ".permission.READ_SETTINGS");
                    }
                    builder.append("content://");
                    if (TextUtils.isEmpty(authority)) {
                        builder.append("com.android.launcher3.settings");
                    } else {
                        builder.append(authority);
                    }
                    builder.append("/favorites?notify=true");
                    // Asks for rows whose title equals the chosen name; a null or empty cursor
                    // means no shortcut with that name exists.
                    Cursor cursor = contentResolver.query(Uri.parse(builder.toString()), new String[]{"title"}, "title=? ", new String[]{title}, null);
                    if (cursor == null || cursor.getCount() <= 0) {
                        shortcutExists = false;
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    shortcutExists = false;
                }
                IconChooseActivity activity = instance;
                try {
                    // The loading dialog is best-effort: any error while creating or showing it is
                    // swallowed and the shortcut is still requested.
                    this.progressDialog = new Dialog(activity, R.style.progress_dialog);
                    this.progressDialog.setContentView(R.layout.progress_loading);
                    this.progressDialog.setCanceledOnTouchOutside(false);
                    this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    this.progressDialog.show();
                } catch (Throwable unused) {
                }
                // The shortcut request runs on a worker thread after a three-second pause while
                // the dialog is up, and reads appTitle, the package and class names, and curBitmap
                // from this activity at that moment.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Context context = IconChooseActivity.instance;
                        IconChooseActivity activity = IconChooseActivity.this;
                        String title = activity.appTitle;
                        String packageName = activity.appPackagename;
                        String className = activity.appClassname;
                        Bitmap bitmap = activity.curBitmap;
                        // A fresh random ID per request, so each tap asks for a separate shortcut
                        // even with the same title.
                        String shortcutId = UUID.randomUUID().toString();
                        // Below API 26 the shortcut goes out as the INSTALL_SHORTCUT broadcast,
                        // carrying the name, the bitmap icon and a MAIN intent aimed at the chosen
                        // package and class.
                        if (Build.VERSION.SDK_INT < 26) {
                            Intent launchIntent = new Intent();
                            launchIntent.setClassName(packageName, className);
                            launchIntent.setAction("android.intent.action.MAIN");
                            launchIntent.putExtra("android.intent.extra.shortcut.ID", shortcutId);
                            launchIntent.addCategory("android.intent.category.DEFAULT");
                            Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                            installIntent.putExtra("android.intent.extra.shortcut.NAME", title);
                            installIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                            installIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
                            context.sendBroadcast(installIntent);
                        } else {
                            Intent launchIntent = new Intent("android.intent.action.MAIN");
                            launchIntent.setClassName(packageName, className);
                            launchIntent.setAction("android.intent.action.VIEW");
                            launchIntent.addCategory("android.intent.category.LAUNCHER");
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // From API 26 a pin request is made only when the launcher supports
                            // pinning; otherwise nothing is requested, but the dialog is still
                            // dismissed below.
                            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService("shortcut");
                            if (shortcutManager.isRequestPinShortcutSupported()) {
                                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcutId)
                                        .setIcon(Icon.createWithBitmap(bitmap)).setShortLabel(title).setIntent(launchIntent)
                                        .build();
                                // When the pin is accepted this intent is broadcast to
                                // IconShortcutReceiver with the title; the bitmap travels through
                                // the static ImageUtils.pinnedBitmap rather than as an extra.
                                Intent resultIntent = new Intent(context, IconShortcutReceiver.class);
                                resultIntent.setAction("android.intent.action.CREATE_SHORTCUT_RESULT_OK");
                                resultIntent.putExtra("RESULT_OK", "RESULT_OK");
                                ImageUtils.pinnedBitmap = bitmap;
                                resultIntent.putExtra("AppTitle", title);
                                shortcutManager.requestPinShortcut(shortcutInfo,
                                        PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                            }
                        }
                        IconChooseActivity.this.progressDialog.dismiss();
                        // The success page opens here only on the broadcast path; on API 26 and
                        // later this screen stays open after the pin request.
                        if (Build.VERSION.SDK_INT < 26) {
                            activity.showSucceedPage(activity.appTitle, activity.curBitmap);
                        }
                    }
                }).start();
                return;
            }
            case R.id.ll_iv_choose_back:
                finish();
                return;
            case R.id.rl_iv_p_camera: {
                // Without CAMERA permission the permissions are requested and the tap ends, so the
                // user must tap again after granting.
                if (ContextCompat.checkSelfPermission(instance, PERMISSIONS[2]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(instance, PERMISSIONS, 3);
                    return;
                }
                // The name is a 14-digit timestamp, so each capture gets its own .jpg under
                // DCIM/Camera.
                String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                this.photoFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + format + ".jpg");
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // From API 24 a file URI may not be passed in an intent, so a FileProvider content
                // URI is used, and the camera is granted read access to it.
                if (Build.VERSION.SDK_INT >= 24) {
                    this.imageUri = FileProvider.getUriForFile(instance, "com.talvelor.icon.fileprovider", this.photoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    this.imageUri = Uri.fromFile(this.photoFile);
                }
                // "output" is the MediaStore EXTRA_OUTPUT key: the camera writes the full image to
                // imageUri, which is why the result is judged by the file alone.
                intent.putExtra("output", this.imageUri);
                startActivityForResult(intent, 101);
                return;
            }
            case R.id.rl_iv_p_photo: {
                if (ContextCompat.checkSelfPermission(instance, PERMISSIONS[2]) != PackageManager.PERMISSION_GRANTED || !shortcutExists) {
                    ActivityCompat.requestPermissions(instance, PERMISSIONS, 3);
                    return;
                }
                // Opens any image picker; the result comes back under request 100.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                startActivityForResult(intent, 100);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.icon_choose_2);
        // Must be set before the listeners and adapter below, which all receive instance.
        instance = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.iconPreview = (ImageView) findViewById(R.id.iv_choose_icon);
        this.titleEdit = (EditText) findViewById(R.id.et_Rename_Title);
        this.okView = (TextView) findViewById(R.id.bt_tv_ok);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.backLayout = (LinearLayout) findViewById(R.id.ll_iv_choose_back);
        this.systemIconGrid = (GridView) findViewById(R.id.gv_system_appicon);
        this.cameraPhotoLayout = (LinearLayout) findViewById(R.id.ll_camera_photo);
        this.cameraButton = (RelativeLayout) findViewById(R.id.rl_iv_p_camera);
        this.photoButton = (RelativeLayout) findViewById(R.id.rl_iv_p_photo);
        this.okView.setOnClickListener(instance);
        this.backLayout.setOnClickListener(instance);
        this.cameraButton.setOnClickListener(instance);
        this.photoButton.setOnClickListener(instance);
        this.tabLayout.addOnTabSelectedListener(new TabSelectListener(this));
        this.systemIconGrid.setVisibility(View.VISIBLE);
        this.cameraPhotoLayout.setVisibility(View.GONE);
        // Fills the bottom grid from IconResources; IconPickListener handles taps on it.
        this.iconAdapter = new BottomIconAdapter(instance, IconResources.loadIconDrawables(instance));
        this.systemIconGrid.setAdapter(this.iconAdapter);
        this.systemIconGrid.setOnItemClickListener(new IconPickListener(this));
        this.appTitle = getIntent().getStringExtra("AppTitle");
        this.appPackagename = getIntent().getStringExtra("PackageName");
        this.appClassname = getIntent().getStringExtra("ClassName");
        this.titleEdit.setText(this.appTitle);
        // AppTitle must be present in the intent, since its length is read to put the cursor at
        // the end of the text.
        this.titleEdit.setSelection(this.appTitle.length());
        // A cropped bitmap left by IconCropActivity means this is the return from cropping: it
        // becomes the preview and OK is enabled; otherwise the app's own icon is shown, and an
        // unknown package leaves the preview without a background.
        if (ImageUtils.croppedBitmap != null) {
            this.iconPreview.setBackground(ImageUtils.toDrawable(ImageUtils.croppedBitmap));
            this.okView.setEnabled(true);
            this.okView.setBackground(getResources().getDrawable(R.mipmap.btn_guide_ok));
        } else {
            Drawable drawable = null;
            try {
                this.pm = getPackageManager();
                this.info = this.pm.getApplicationInfo(this.appPackagename, PackageManager.GET_META_DATA);
                this.aicon = this.pm.getApplicationIcon(this.info);
                drawable = this.aicon;
            } catch (PackageManager.NameNotFoundException unused) {
            }
            this.iconPreview.setBackground(drawable);
        }
    }

    //显示成功界面
    public final void showSucceedPage(String title, Bitmap bitmap) {
        // The title and bitmap go as extras to IconSucceedActivity, and this screen closes.
        Intent intent = new Intent(instance, IconSucceedActivity.class);
        intent.putExtra("AppTitle", title);
        intent.putExtra("AppIcon", bitmap);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared bitmap here makes the next chooser start from the app's own icon
        // unless a new crop stores one first.
        ImageUtils.croppedBitmap = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon grid is rebuilt on every resume, including right after onCreate, so it reloads
        // from IconResources whenever this screen returns to the front.
        this.iconAdapter = new BottomIconAdapter(instance, IconResources.loadIconDrawables(instance));
        this.systemIconGrid.setAdapter(this.iconAdapter);
    }
}
