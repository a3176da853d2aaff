/*
 * Loads the picked image into a CropView and lets the seek bar drive it through CropSeekListener;
 * the app title, package and class received in the intent are kept only to be passed back. The
 * result reaches the chooser only through the static field, which the new chooser reads in
 * onCreate.
 */
package com.talvelor.icon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import b.t.ImageUtils;

import app.icon.listener.CropSeekListener;

import com.talvelor.icon.Info.CropView;
import com.talvelor.icon.R;

/**
 * Crop screen for the image at pathName. Clip, Reset and Back all reopen IconChooseActivity with
 * the same title, package and class. Only Clip first stores the cropped bitmap in
 * ImageUtils.croppedBitmap.
 */
public class IconCropActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this activity as its click-listener target; it is per instance, not static.
     */
    public IconCropActivity instance = null;
    public CropView cropView;//剪切视图
    public SeekBar sizeSeekBar;
    public String appTitle;
    public String appPackagename;
    public String appClassname;
    public ImageButton resetButton;
    public ImageButton clipButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pho_crop);
        instance = this;
        this.cropView = (CropView) findViewById(R.id.cv_cropView);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.sb);
        this.resetButton = (ImageButton) findViewById(R.id.bt_Reset);
        this.clipButton = (ImageButton) findViewById(R.id.bt_Clip);
        this.resetButton.setOnClickListener(instance);
        this.clipButton.setOnClickListener(instance);
        this.appTitle = getIntent().getStringExtra("AppTitle");
        this.appPackagename = getIntent().getStringExtra("PackageName");
        this.appClassname = getIntent().getStringExtra("ClassName");
        // pathName may be null when the chooser could not resolve a path.
        String pathName = getIntent().getStringExtra("pathName");
        try {
            // The value passed to loadBitmap is 320 below API 26 and 960 from API 26; any load
            // error is swallowed, leaving the crop view without an image.
            if (Build.VERSION.SDK_INT < 26) {
                this.cropView.loadBitmap(pathName, 320);
            } else {
                this.cropView.loadBitmap(pathName, 960);
            }
        } catch (Throwable unused) {
        }
        this.sizeSeekBar.setOnSeekBarChangeListener(new CropSeekListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_Clip) {
            // Stored before the chooser starts, because the chooser reads this field in its
            // onCreate.
            ImageUtils.croppedBitmap = this.cropView.getCroppedBitmap();
            try {
                Intent intent = new Intent(this, IconChooseActivity.class);
                intent.putExtra("AppTitle", this.appTitle);
                intent.putExtra("PackageName", this.appPackagename);
                intent.putExtra("ClassName", this.appClassname);
                startActivity(intent);
                finish();
            } catch (Throwable unused) {
            }
        } else if (id == R.id.bt_Reset) {
            Intent intent = new Intent(this, IconChooseActivity.class);
            intent.putExtra("AppTitle", this.appTitle);
            intent.putExtra("PackageName", this.appPackagename);
            intent.putExtra("ClassName", this.appClassname);
            startActivity(intent);
            finish();
        }
    }

    // 返回事件监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a new chooser before this one finishes, and the key is still passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, IconChooseActivity.class);
            intent.putExtra("AppTitle", this.appTitle);
            intent.putExtra("PackageName", this.appPackagename);
            intent.putExtra("ClassName", this.appClassname);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
