/*
 * Each viewClick call installs a fresh listener with its own timestamp, so throttling applies per
 * view; a null view is ignored.
 */
package com.calsalia.app.maia.image.utils;

import android.view.View;

/**
 * 防重复点击：两次点击间隔小于 500ms 时忽略后一次
 */
public class ReClickHelper {

    public static final long CLICK_INTERVAL = 500L;

    public static void viewClick(View view, final OnClick onClick) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClickTime;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // The comparison is against the last accepted click. Clicks at t, t+300 and t+600
                // ms: the second is dropped, and the third passes because 600 ≥ 500.
                if (now - mLastClickTime < CLICK_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                onClick.onClick(v);
            }
        });
    }

    public interface OnClick {
        void onClick(View view);
    }
}
