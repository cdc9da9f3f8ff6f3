/*
 * Shows a tip text strip and slides it right by animating its content's left margin over 300 ms,
 * from 0 to the screen width minus the margin and 30dp. newInstance inflates the layout, which
 * looks up the views in onFinishInflate, then stores the margin and the text. When the animation
 * starts, the strip is widened to the screen width minus the margin on both sides, and the
 * Callback hears of the start and the end.
 */
package com.calsalia.app.maia.dxc.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.dxc.R;

/**
 * 永久显示的状态动画
 * 属于 永久展示
 *
 */
public class DxcFloatingLongStripPathView extends FrameLayout {

    public ViewGroup mContentView;
    public TextView mTextView;

    public Callback mCallback;

    /**
     * Read once in onFinishInflate, so startAnimator uses the width from inflation time.
     */
    public int mScreenWidth;
    // 右边距，单位DP
    public int mMarginRightPx;

    public static DxcFloatingLongStripPathView newInstance(Context context, String tips, int marginRightPx) {
        DxcFloatingLongStripPathView view = (DxcFloatingLongStripPathView) ViewUtils.newInstance(context, R.layout.maia_dxc_floating_long_strip_path_view);
        view.setMarginRightPx(marginRightPx);
        // setText relies on mTextView, which onFinishInflate has already looked up by the time
        // this line runs.
        view.setText(tips);
        return view;
    }

    private void setMarginRightPx(int marginRightPx) {
        mMarginRightPx = marginRightPx;
    }

    public DxcFloatingLongStripPathView(Context context) {
        super(context);
    }

    public DxcFloatingLongStripPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mContentView = (ViewGroup) findViewById(R.id.ll_floating_content);
        mTextView = (TextView) findViewById(R.id.tv_floating_text);

        mScreenWidth = ScreenUtils.getScreenWidth();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setText(String location) {
        mTextView.setText(location);
    }

    public void startAnimator(){
        // With a 1080 px screen, a 48 px margin and density 3, the margin runs from 0 to 1080 - 48
        // - 90 = 942.
        ValueAnimator animator = ValueAnimator.ofInt(0, mScreenWidth - mMarginRightPx - ScreenUtils.dpToPxInt(30));
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
                // 最小宽度
                if (layoutParams.width <= ScreenUtils.dpToPxInt(60)) {
                    layoutParams.width = ScreenUtils.dpToPxInt(60);
                }
                layoutParams.leftMargin = (int) animation.getAnimatedValue();
                mContentView.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LayoutParams layoutParams = (LayoutParams) mContentView.getLayoutParams();
                // With the same numbers, the strip becomes 1080 - 96 = 984 px wide and keeps that
                // width while its left edge moves.
                layoutParams.width = mScreenWidth - mMarginRightPx * 2;
                mContentView.setLayoutParams(layoutParams);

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
