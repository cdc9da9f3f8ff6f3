/*
 * Stacks a plain Toolbar and a TextView in a FrameLayout so that a title sits centred over the
 * whole bar, independent of the Toolbar's own navigation and menu items. Callers configure the
 * Toolbar through getBaseToolBar and set the centred text through setCenterTitle.
 */
package com.calsalia.library.baselib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * 带居中标题的Toolbar
 */
public class CustomToolBar extends FrameLayout {

    private final Toolbar baseToolBar;
    private final TextView centerTitle;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 48dp to pixels with rounding; at density 1.33 that is 63.84 plus 0.5, truncated
        // to 64.
        int height = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
        baseToolBar = new Toolbar(context);
        addView(baseToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        centerTitle = new TextView(context);
        centerTitle.setTextColor(Color.parseColor("#323232"));
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // It is added after the Toolbar, so it draws on top, centred in the frame rather than in
        // the Toolbar's content area.
        addView(centerTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Toolbar getBaseToolBar() {
        return baseToolBar;
    }

    public void setCenterTitle(CharSequence title) {
        centerTitle.setText(title);
    }

    public void setCenterTitle(int titleRes) {
        centerTitle.setText(titleRes);
    }
}
