/*
 * Switches between the chooser's two panels when a tab is selected. Both visibilities are set each
 * time, so exactly one panel shows.
 */
package app.icon.listener;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.talvelor.icon.activity.IconChooseActivity;

/**
 * Tab 0 shows the built-in icon grid, tab 1 the camera and photo buttons.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public IconChooseActivity activity;

    public TabSelectListener(IconChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 counts as the photo tab.
        boolean icons = tab.getPosition() == 0;
        activity.systemIconGrid.setVisibility(icons ? View.VISIBLE : View.GONE);
        activity.cameraPhotoLayout.setVisibility(icons ? View.GONE : View.VISIBLE);
    }

    /**
     * Nothing needs undoing here, because selecting the other tab already resets both panels.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
