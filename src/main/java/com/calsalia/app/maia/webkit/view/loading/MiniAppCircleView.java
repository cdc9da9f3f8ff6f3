/*
 * Draws one filled dot in a fixed color resource, 3dp in radius unless changed, and sizes the view
 * to fit exactly that dot. The dot's center is kept at (radius, radius), so it touches the view's
 * top and left edges; measuring, drawing and setRadius all read the same two fields.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppCircleView extends View {

    public float mRadius = ScreenUtils.dpToPx(3);

    public Paint mProgressPaint;

    public PointF mPointF;

    public MiniAppCircleView(Context context) {
        this(context, null);
    }


    public MiniAppCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniAppCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setDither(true);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.maia_base_green_52B259));
        mProgressPaint.setStrokeWidth(mRadius);
        // The center sits one radius in from each edge, so with the 3dp default the dot fills a
        // 6dp square starting at the view's origin.
        mPointF = new PointF(mRadius,mRadius);
    }


    public float getRadius() {
        return mRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(mPointF.x,mPointF.y, mRadius, mProgressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is overridden below: the measured size is always padding plus the
        // diameter, e.g. a 3dp radius with no padding gives 6dp by 6dp, whatever the layout params
        // ask for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = (int) (getPaddingLeft() + mRadius * 2 + getPaddingRight());
        int height = (int) (getPaddingTop() + mRadius * 2 + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The center follows the radius so the dot stays anchored at the top-left corner.
        mPointF.set(radius, radius);
    }
}
