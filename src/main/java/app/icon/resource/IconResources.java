/*
 * Lists the built-in icon resource IDs and loads them into a new list of drawables in the same
 * order.
 */
package app.icon.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talvelor.icon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in icons that the chooser's first tab offers.
 */
public class IconResources {
    /**
     * The order fixes the grid positions: the tests tap position 2 for icon_03 and position 4 for
     * icon_05.
     */
    public static final int[] ICON_IDS = {R.mipmap.icon_01, R.mipmap.icon_02, R.mipmap.icon_03,
            R.mipmap.icon_04, R.mipmap.icon_05, R.mipmap.icon_06};

    public static List<Drawable> loadIconDrawables(Context context) {
        List<Drawable> drawables = new ArrayList<>();
        for (int id : ICON_IDS) {
            drawables.add(context.getResources().getDrawable(id, null));
        }
        return drawables;
    }
}
