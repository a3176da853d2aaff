/*
 * Maps the seek bar's progress to a corner radius on the crop activity's view, from zero up to
 * half the clip width.
 */
package app.icon.listener;

import android.widget.SeekBar;

import com.talvelor.icon.activity.IconCropActivity;

/**
 * The bar rounds the crop frame's corners: square at 0, a circle at its max.
 */
public class CropSeekListener implements SeekBar.OnSeekBarChangeListener {
    public IconCropActivity activity;

    public CropSeekListener(IconCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: with a clip width of 600 and a bar max of 100, progress 0 gives radius 0, 50
        // gives 150, and 100 gives 300, which is half the side.
        activity.cropView.setCornerRadius(activity.cropView.getClipWidth() / 2 * progress / seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
