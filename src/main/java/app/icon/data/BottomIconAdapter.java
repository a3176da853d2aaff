/*
 * Adapts a list of drawables to a grid with one image cell per drawable, and reuses recycled cells
 * instead of inflating new ones.
 */
package app.icon.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvelor.icon.R;

import java.util.List;

/**
 * The chooser's grid of built-in icons: a cell per icon.
 */
public class BottomIconAdapter extends BaseAdapter {
    public Context context;
    public List<Drawable> icons;

    /**
     * The list is held, not copied, so a caller that changes it must notify the adapter before the
     * grid redraws.
     */
    public BottomIconAdapter(Context context, List<Drawable> icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Drawable getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID stays stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root view must be an ImageView, because the recycled or inflated view
            // is cast to one directly.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_icon, parent, false);
        }
        ((ImageView) convertView).setImageDrawable(icons.get(position));
        return convertView;
    }
}
