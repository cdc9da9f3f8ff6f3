/*
 * Click listener that forwards a click to onMultiClick only when at least 500 ms have passed since
 * the last forwarded click. Clicks inside that window are dropped.
 */
package com.calsalia.app.maia.webkit.common;

import android.view.View;

/**
 * 防止重复点击：两次点击间隔小于MIN_CLICK_DELAY_TIME时忽略
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes. For clicks at 1000, 1300 and 1500 ms, the
     * 1300 click is dropped and the 1500 click passes, because 500 >= 500 and dropped clicks never
     * move this value.
     */
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
