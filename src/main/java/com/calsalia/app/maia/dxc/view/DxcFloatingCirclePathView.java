/*
 * Slides the content view by animating its left margin between 0 and the configured margin plus
 * 30dp, and reports the start and end of each slide to a Callback. newInstance inflates the
 * layout, stores the margin and gravity, then applies the margin again. Gravity 0 keeps the
 * content at the left edge, and any other value offsets it. startAnimator picks the direction from
 * its flag and writes the margin on every frame.
 */
package com.calsalia.app.maia.dxc.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.dxc.R;

/**
 * 悬浮球提醒的状态动画
 *
 */
public class DxcFloatingCirclePathView extends FrameLayout {

    /**
     * Found by id in onFinishInflate. Its layout params are cast to FrameLayout.LayoutParams
     * throughout, so its parent has to be a FrameLayout or the casts throw.
     */
    public ViewGroup mContentView;

    /**
     * Receives only the start and end of each slide, and may stay null.
     */
    public Callback mCallback;

    // 右边距，单位DP
    public int mMarginRightPx;
    // 方向，0：左，1：右
    public int mGravity;

    public static DxcFloatingCirclePathView newInstance(Context context, int marginRightPx, int gravity) {
        DxcFloatingCirclePathView view = (DxcFloatingCirclePathView) ViewUtils.newInstance(context, R.layout.maia_dxc_floating_circle_path_view);
        view.setMarginRightPx(marginRightPx);
        view.setGravity(gravity);
        // onFinishInflate set the margin before the two setters above ran, so it worked from the
        // default values. This call recomputes the margin from the values just stored. For
        // example, gravity 1 with 40 px at density 2 gives 40 + 60 = 100.
        view.applyContentMargin();
        return view;
    }

    private void applyContentMargin() {
        LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
        // A view without layout params is left unchanged instead of failing.
        if (layoutParams == null) {
            return;
        }
        layoutParams.leftMargin = mGravity == 0 ? 0 : mMarginRightPx + ScreenUtils.dpToPxInt(30);
        mContentView.setLayoutParams(layoutParams);
    }



    private void setMarginRightPx(int marginRightPx) {
        mMarginRightPx = marginRightPx;
    }

    public DxcFloatingCirclePathView(Context context) {
        super(context);
    }

    public DxcFloatingCirclePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mContentView = (ViewGroup) findViewById(R.id.ll_floating_content);

        LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        // When the view comes from newInstance, this runs during inflation while mGravity is still
        // 0. This branch stays in effect until applyContentMargin runs.
        if(mGravity==0) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = mMarginRightPx + ScreenUtils.dpToPxInt(30);
         }

        mContentView.setLayoutParams(layoutParams);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    // 动画开始
    public void startAnimator(boolean startImageCircle){
        ValueAnimator animator;
        // True slides the content from the left edge out to the offset, and false slides it back
        // to the edge.
        if(startImageCircle){
            // The offset adds mMarginRightPx as given to 30dp in pixels. With margin 16 at density
            // 3 the offset is 16 + 90 = 106, so the animation runs 0 to 106 or 106 to 0.
            animator = ValueAnimator.ofInt(0, mMarginRightPx + ScreenUtils.dpToPxInt(30));
        } else {
            animator = ValueAnimator.ofInt(mMarginRightPx + ScreenUtils.dpToPxInt(30), 0);
        }

        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
                // Each frame overwrites the margin with the animated value, so the content moves
                // in step with the animator.
                layoutParams.leftMargin = (int) animation.getAnimatedValue();
                // 更新状态视图
                mContentView.setLayoutParams(layoutParams);
            }
        });

        // Only start and end are forwarded. A cancelled animator still reaches onAnimationEnd,
        // because Android's animator calls end after cancel.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallback != null) {
                    mCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    public interface Callback {

        // 开始
        void onAnimationStart();

        // 结束
        void onAnimationEnd();

    }

}
