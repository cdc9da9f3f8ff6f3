/*
 * Title bar click callbacks; each defaults to doing nothing, so implementers override only what
 * they need.
 */
package com.calsalia.library.widget.titlebar;

import android.view.View;

/**
 * 标题栏点击监听
 */
public interface OnTitleBarListener {

    default void onLeftClick(View view) {
    }

    default void onTitleClick(View view) {
    }

    default void onRightClick(View view) {
    }
}
