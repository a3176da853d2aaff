/*
 * Horizontal scroll view that keeps an empty view-to-index map from construction and, after each
 * measure pass, holds its first child as the LinearLayout in contentLayout; it registers itself as
 * a click listener type and declares an item-listener type with no methods.
 */
package com.talvelor.icon.Info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class HorizontalScrollViewC extends HorizontalScrollView implements View.OnClickListener {
    public Map<View, Integer> viewIndexMap;//子View和index的map
    public LinearLayout contentLayout;

    // 声明接口
    public interface ItemClickListener {
    }

    public HorizontalScrollViewC(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewIndexMap = new HashMap<>();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {//测量HorizontalScrollView中容器的宽高
        // The child is read after super.onMeasure on every measure pass, so contentLayout follows
        // whatever child is first at that time; with no child at all, getChildAt(0) gives null and
        // contentLayout becomes null.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 被此View包含的内容必须为LinearLayout  否则会报异常
        contentLayout = (LinearLayout) getChildAt(0);
    }

    @Override
    public void onClick(View view) {

    }
}
