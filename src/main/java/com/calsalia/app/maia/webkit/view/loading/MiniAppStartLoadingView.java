/*
 * Draws a loading indicator: a thin gray ring drawn by this layout, with a MiniAppCircleView dot
 * as its only child spinning around the ring's center. With ring radius R (32dp) and dot radius r,
 * the dot is placed R from the left and 2R from the top, and its pivot is moved to the ring's
 * center, so rotating the child carries it along the ring. The constructor must build the paint
 * and child before the animator, because the animator targets that child.
 */
package com.calsalia.app.maia.webkit.view.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;

public class MiniAppStartLoadingView extends RelativeLayout {

    public float mCircleRadius = ScreenUtils.dpToPx(32);

    public Paint mCirclePaint;

    public MiniAppCircleView circleView;

    public ObjectAnimator mRotateAnim;

    public PointF mCircleCenterPoint;

    public Context mContext;

    public MiniAppStartLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public MiniAppStartLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
        // initRotateAnim reads circleView, which initPaint creates, so this order matters.
        initRotateAnim();
    }

    private void initPaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setFilterBitmap(true);
        mCirclePaint.setColor(ContextCompat.getColor(getContext(),  R.color.maia_base_gainsboro));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(ScreenUtils.dpToPx(0.5f));
        circleView = new MiniAppCircleView(mContext);
        // MATCH_PARENT is overridden by the dot's own onMeasure, which always reports its
        // diameter.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.leftMargin = (int) mCircleRadius;
        params.topMargin = (int) (2*mCircleRadius);
        circleView.setLayoutParams(params);
        addView(circleView);
        // The ring's center is (R + r, R + r); the dot's center is at (R + r, 2R + r), exactly R
        // below, so the dot starts on the ring's bottom.
        mCircleCenterPoint = new PointF(mCircleRadius+circleView.getRadius(),mCircleRadius+circleView.getRadius());
        // ViewGroups skip onDraw by default; this makes onDraw run so the ring is painted.
        setWillNotDraw(false);
    }

    private void initRotateAnim() {
        mRotateAnim = ObjectAnimator.ofFloat(circleView, "rotation", 0f, 360f);
        float xPivot = circleView.getRadius();
        // The pivot is relative to the dot's top-left: x = r is its center, and y = r - R (3 - 32
        // = -29dp) lies 29dp above it, which in this layout is the ring's center.
        float yPivot = (circleView.getRadius() - mCircleRadius);
        circleView.setPivotX(xPivot);
        circleView.setPivotY(yPivot);
        mRotateAnim.setDuration(2000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        // One full turn every 2000 ms at constant speed, repeating until paused.
        mRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(mCircleCenterPoint.x,mCircleCenterPoint.y, mCircleRadius, mCirclePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 2R + 2r covers the ring, which spans r to 2R + r, and the dot, which reaches 2R + 2r
        // down; with 32dp and 3dp that is 70dp each way plus padding.
        int width = (int) (getPaddingLeft() + 2*mCircleRadius + circleView.getRadius()*2 + getPaddingRight());
        int height = (int) (getPaddingTop() + 2*mCircleRadius + circleView.getRadius()*2 + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    public void pause() {
        // Only a running animator is paused, so calling pause before start or twice in a row has
        // no effect.
        if (mRotateAnim != null && mRotateAnim.isRunning()) {
            mRotateAnim.pause();
        }
    }

    public void start() {
        if (mRotateAnim != null) {
            mRotateAnim.start();
        }
    }

}
