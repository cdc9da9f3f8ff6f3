/*
 * Static entry that forwards an Activity to the gyf immersionbar library's own with call; the
 * private constructor prevents instances.
 */
package com.calsalia.library.widget.immersionbar;

import android.app.Activity;

/**
 * 沉浸式状态栏入口，交给 com.gyf.immersionbar 处理
 */
public final class ImmersionBar {

    private ImmersionBar() {
    }

    public static com.gyf.immersionbar.ImmersionBar with(Activity activity) {
        return com.gyf.immersionbar.ImmersionBar.with(activity);
    }
}
