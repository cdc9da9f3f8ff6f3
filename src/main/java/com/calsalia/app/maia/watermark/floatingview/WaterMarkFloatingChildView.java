/*
 * A plain View, inflated from the maia_floating_view layout, that serves as the watermark
 * overlay's content; it adds no drawing of its own.
 */
package com.calsalia.app.maia.watermark.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.watermark.R;

/**
 * description: 水印浮层View
 */
public class WaterMarkFloatingChildView extends View {

    public WaterMarkFloatingChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static WaterMarkFloatingChildView newInstance(Context context) {
        // The layout's root must be this class, or the cast throws ClassCastException.
        WaterMarkFloatingChildView view = (WaterMarkFloatingChildView) ViewUtils.newInstance(context, R.layout.maia_floating_view);
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params yet, such as before the view is attached, the call does nothing.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

}
