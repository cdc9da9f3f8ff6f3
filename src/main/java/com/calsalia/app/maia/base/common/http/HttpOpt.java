/*
 * Per-request options as public flags; the factories only preset the loading and lifecycle-binding
 * flags and leave the rest at their field defaults.
 */
package com.calsalia.app.maia.base.common.http;

import android.view.View;

/**
 * 单次请求的可选项。create() 绑定生命周期并显示加载框，createUnbind() 不绑定生命周期。
 */
public class HttpOpt {
    public boolean showLoading = true;
    public boolean cancelbindLife = false;
    public boolean loadingCancelable = false;
    public boolean isJsonParams = true;
    public boolean isBreakpointDown = false;
    public View loadingView;

    public static HttpOpt create() {
        return new HttpOpt();
    }

    public static HttpOpt createUnbind() {
        return createUnbind(true);
    }

    /**
     * Sets cancelbindLife to true; the one-argument overload keeps the loading dialog on.
     */
    public static HttpOpt createUnbind(boolean showLoading) {
        HttpOpt opt = new HttpOpt();
        opt.cancelbindLife = true;
        opt.showLoading = showLoading;
        return opt;
    }
}
