/*
 * Places a custom tips view over a target by handing it to Tips with the CUSTOM type, and can
 * remove it again later. Inside a TipsViewContainer parent, a view whose id equals the CUSTOM
 * ordinal marks a custom tip. show drops one such stale sibling first, and hide asks the first
 * marked sibling's Tips tag to hide it.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 在目标View上显示/隐藏自定义Tips（如小程序启动页）
 */
public class TipsViewUtils {

    public static View showCustomTipsView(View target, View customView) {
        if (target == null || customView == null) {
            // A null target or null view does nothing and returns null.
            return null;
        }
        ViewParent parent = target.getParent();
        if (parent instanceof TipsViewContainer) {
            ViewGroup container = (ViewGroup) parent;
            // 同一类型只保留一个Tips：换了新的View时先移除旧的
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != target && child != customView && child.getId() == TipsType.CUSTOM.ordinal()) {
                    container.removeView(child);
                    break;
                }
            }
        }
        // Detaches customView from any other parent first, since a view can have only one parent;
        // a view already in the same container is left in place.
        if (customView.getParent() instanceof ViewGroup && customView.getParent() != parent) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        return new Tips(customView).applyTo(target, TipsType.CUSTOM);
    }

    public static void hideCustomTipsView(View target) {
        if (target == null || !(target.getParent() instanceof TipsViewContainer)) {
            return;
        }
        ViewGroup container = (ViewGroup) target.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != target && child.getTag() instanceof Tips && child.getId() == TipsType.CUSTOM.ordinal()) {
                ((Tips) child.getTag()).hideTipsView(target, TipsType.CUSTOM);
                // Stops after the first match.
                return;
            }
        }
    }
}
