/*
 * Receives the dialog and the tapped content view; views are told apart by id or by item tag.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

/**
 * 对话框内容中带id（或item tag）的View被点击
 */
public interface OnClickListener {
    void onClick(@NonNull LongForDialog dialog, @NonNull View view);
}
