/*
 * Turns a grid tap into an IconChooseActivity launch and passes the tapped app's title, package
 * and activity class as extras.
 */
package app.icon.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.icon.data.AppItem;

import com.talvelor.icon.activity.IconChooseActivity;
import com.talvelor.icon.activity.IconMain;

/**
 * A tap on IconMain's grid opens the chooser for that app.
 */
public class IconMainClickListener implements AdapterView.OnItemClickListener {
    public IconMain activity;

    public IconMainClickListener(IconMain activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list the grid shows, so the adapter and the grid must stay in
        // step.
        AppItem item = activity.adapter.getItem(position);
        Intent intent = new Intent(activity, IconChooseActivity.class);
        // These are the keys that SampleApps.chooserIntent also uses, and the chooser shows the
        // title it receives under AppTitle.
        intent.putExtra("AppTitle", item.title);
        intent.putExtra("PackageName", item.packageName);
        intent.putExtra("ClassName", item.className);
        activity.startActivity(intent);
    }
}
