/*
 * Clips the image drawing to a rounded rectangle covering the whole view. The default radius is
 * 4dp, and setRadius replaces it with a pixel value.
 */
package com.calsalia.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片，默认圆角4dp
 */
public class RoundImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setRadius(float radiusPx) {
        radius = radiusPx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on every draw, so it follows the current size and radius.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring limits the clip to the image drawing, so later drawing on the same
        // canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
