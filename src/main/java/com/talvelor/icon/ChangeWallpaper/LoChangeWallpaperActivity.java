/*
 * Lets the user pick one of four preview images as the background. Each image gets a click
 * listener that stores that image's mipmap resource id under the key "bg" in the private
 * "changeWall" preferences, then shows the t6 string as a short toast. All four listeners share
 * the one Editor made in onCreate, so whichever image was tapped last is the value left stored.
 */
package com.talvelor.icon.ChangeWallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.icon.R;

public class LoChangeWallpaperActivity extends AppCompatActivity {
    public Context context;
    public ImageView firstImageView;
    public ImageView secondImageView;
    public ImageView thirdImageView;
    public ImageView fourthImageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changewallpaper_activity);
        context=this;
        firstImageView=findViewById(R.id.imageView1);
        secondImageView=findViewById(R.id.imageView2);
        thirdImageView=findViewById(R.id.imageView3);
        fourthImageView=findViewById(R.id.imageView4);
        // The preferences and a single Editor are obtained once here and captured by every
        // listener below; each click overwrites the same "bg" entry instead of adding a new one.
        SharedPreferences sharedPreferences = getSharedPreferences("changeWall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        firstImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is the integer resource id itself, not image data, so any
                // reader must resolve it as a mipmap resource.
                editor.putInt("bg", R.mipmap.bg01);
                // commit writes to disk synchronously on the UI thread and returns only after the
                // write, so the toast appears once the choice is already persisted.
                editor.commit();
                String string = getResources().getString(R.string.t6);
                Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
            }
        });
        secondImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bg", R.mipmap.bg02);
                editor.commit();
                String string = getResources().getString(R.string.t6);
                Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
            }
        });
        thirdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bg", R.mipmap.bg03);
                editor.commit();
                String string = getResources().getString(R.string.t6);
                Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
            }
        });
        // The fourth listener repeats the same put, commit and toast steps with bg04; any change
        // to the save or message must be made in all four.
        fourthImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putInt("bg", R.mipmap.bg04);
                editor.commit();
                String string = getResources().getString(R.string.t6);
                Toast.makeText(context,string,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
