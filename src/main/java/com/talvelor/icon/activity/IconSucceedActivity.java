/*
 * Shows the title and bitmap that IconShortcutReceiver passes as the AppTitle and AppIcon extras.
 */
package com.talvelor.icon.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.icon.R;

/**
 * Success page: the title and icon of the shortcut just created.
 */
public class IconSucceedActivity extends Activity {
    public ImageView iconView;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_succeed);
        iconView = (ImageView) findViewById(R.id.iv_succeed_icon);
        titleView = (TextView) findViewById(R.id.tv_succeed_title);
        // A missing title extra gives null, which the TextView shows as empty text.
        titleView.setText(getIntent().getStringExtra("AppTitle"));
        // The icon extra must be a Bitmap parcelable; if it is absent, the view is left without an
        // image.
        iconView.setImageBitmap((Bitmap) getIntent().getParcelableExtra("AppIcon"));
    }
}
