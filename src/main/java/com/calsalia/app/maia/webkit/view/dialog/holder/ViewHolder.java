/*
 * Wraps the content view, which LongForDialog's constructor reads once through getView.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

import android.view.View;

/**
 * LongForDialog 的内容承载
 */
public class ViewHolder {
    public View mContentView;

    public ViewHolder(View contentView) {
        mContentView = contentView;
    }

    public View getView() {
        return mContentView;
    }
}
