/*
 * Adapts a list of AppItem to a grid in which each cell shows the item's icon above its title,
 * reusing recycled cells. IconMainClickListener reads the tapped item back through getItem.
 */
package app.icon.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelor.icon.R;

import java.util.List;

/**
 * IconMain's grid: a cell per app, its icon over its title.
 */
public class IconGridAdapter extends BaseAdapter {
    public Context context;
    public List<AppItem> items;

    public IconGridAdapter(Context context, List<AppItem> items) {
        this.context = context;
        // The caller's list is held itself, so IconMain and this adapter see the same entries.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the layout params apply, while
            // the grid adds the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_icon, parent, false);
        }
        AppItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.tv_app_title)).setText(item.title);
        return convertView;
    }
}
