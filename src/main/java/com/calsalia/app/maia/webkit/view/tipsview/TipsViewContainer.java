/*
 * FrameLayout subclass; when it is a target's parent, TipsViewUtils searches it for tips siblings.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 包裹目标View和其Tips的容器
 */
public class TipsViewContainer extends FrameLayout {

    public TipsViewContainer(Context context) {
        super(context);
    }
}
