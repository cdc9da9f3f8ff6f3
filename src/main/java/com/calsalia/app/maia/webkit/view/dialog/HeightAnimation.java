/*
 * Animates a view's layout height linearly between two values. On each frame it rewrites the
 * height in the view's LayoutParams and requests a new layout.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    public final View view;
    public float perValue;
    public final int originalHeight;

    /**
     * @param fromHeight 进度为0的时候View的高度
     * @param toHeight   进度为1的时候View的高度
     */
    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.originalHeight = fromHeight;
        // perValue为正值时，代表展开动画，perValue为负值时，代表折叠动画
        this.perValue = toHeight - fromHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // 当执行动画的时候，在每一帧回调这个方法的时候，动态设置即将显示的高度
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Going from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 × 0.5 = 200 px, and the
        // int cast truncates toward zero. The view must already have layout params.
        layoutParams.height = (int) (originalHeight + perValue * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
