/*
 * Lists the kinds of tip, each able to build its Tips; the ordinal is also the tip view id inside
 * a container, so reordering constants changes those ids.
 */
package com.calsalia.app.maia.webkit.view.tipsview;

import android.content.Context;

import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.view.tipsview.view.CommonCustomView;
import com.calsalia.app.maia.webkit.view.tipsview.view.CommonEmptyView;

/**
 * Tips的类型， 根据 Tips Type 来区分 Tips View
 *
 */
public enum TipsType {

    LOADING(R.layout.maia_webkit_tip_loading_view),
    /**
     * CUSTOM and EMPTY use the no-argument constructor, so mLayoutRes stays 0 and mHideTarget
     * false. Their overrides read neither field and hide the target through Tips(View).
     */
    CUSTOM {
        @Override
        public Tips createTips(Context context) {
            return new Tips(CommonCustomView.newInstance(context));
        }
    },
    EMPTY {
        @Override
        public Tips createTips(Context context) {
            return new Tips(CommonEmptyView.newInstance(context));
        }
    },
    ;

    public int mLayoutRes;
    public boolean mHideTarget;

    TipsType() {
    }

    TipsType(int layoutRes) {
        this(layoutRes, true);
    }

    TipsType(int layoutRes, boolean hideTarget) {
        mLayoutRes = layoutRes;
        mHideTarget = hideTarget;
    }

    public Tips createTips(Context context) {
        return new Tips(context, mLayoutRes, mHideTarget);
    }
}
