/*
 * Draws a horizontal progress bar by stretching a drawable from the left edge across a fraction of
 * the view's width. start animates that fraction from 0 to 0.9 over three seconds, slowing as it
 * goes. The bar then holds at 0.9 until complete jumps it to 1.
 */
package com.calsalia.app.maia.webkit.view.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 网页加载进度条：start 后以动画推进到 90%，complete 时置满并停止
 */
public class AnimProgressIndicatorView extends View {

    public Drawable mProgressDrawable;
    public float mProgress;
    public ValueAnimator mAnimator;

    public AnimProgressIndicatorView(Context context) {
        this(context, null);
    }

    public AnimProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    public void start() {
        // Drops any running animation, so a restart begins again at 0 instead of two animators
        // competing.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 0.9f);
        mAnimator.setDuration(3000);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    public void complete() {
        stopAnim();
        setProgress(1f);
    }

    private void stopAnim() {
        if (mAnimator != null) {
            // cancel leaves mProgress where it was; complete then overrides it with 1.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops updates to a view that is no longer attached to a window.
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable != null) {
            // The bounds width is the view width times the fraction; for example, 1080 px at 0.5
            // gives 540 px. With no drawable set, nothing is drawn.
            mProgressDrawable.setBounds(0, 0, (int) (getWidth() * mProgress), getHeight());
            mProgressDrawable.draw(canvas);
        }
    }
}
