/*
 * Handles taps on the built-in icon grid: it copies the tapped drawable into the chooser's preview
 * and turns OK on.
 */
package app.icon.listener;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import b.t.ImageUtils;

import com.talvelor.icon.R;
import com.talvelor.icon.activity.IconChooseActivity;

/**
 * A tap on a built-in icon puts it into the preview, where OK reads it, and enables OK. A cropped
 * bitmap is dropped so that OK uses the picked icon.
 */
public class IconPickListener implements AdapterView.OnItemClickListener {
    public IconChooseActivity activity;

    public IconPickListener(IconChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A copy, so the preview does not share bounds with the grid's cell.
        Drawable icon = activity.iconAdapter.getItem(position).getConstantState().newDrawable(activity.getResources());
        ImageUtils.croppedBitmap = null;
        activity.iconPreview.setBackground(icon);
        // A fresh chooser starts with OK disabled, as LauncherChooserTest asserts, and picking an
        // icon is one way to enable it.
        activity.okView.setEnabled(true);
        // The background is swapped as well, so the button looks active and not only clickable.
        activity.okView.setBackground(activity.getResources().getDrawable(R.mipmap.btn_guide_ok));
    }
}
