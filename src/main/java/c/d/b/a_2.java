package c.d.b;

import com.talvelor.icon.R;

/**
 * Styleables read by index: CropView is 0 background colour, 1 border colour, 2 double-tap
 * scale, 3 shade colour, 4 max scale, 5 corner radius.
 */
public class a_2 {
    public static final int[] CropView = R.styleable.CropView;
}
