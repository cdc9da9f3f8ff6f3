/*
 * Receives the LongForDialog whose underlying Dialog was cancelled, by back key or dim-area tap.
 */
package com.calsalia.app.maia.webkit.view.dialog.listener;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;

/**
 * 对话框被取消（返回键、点击外部）
 */
public interface OnCancelListener {
    void onCancel(@NonNull LongForDialog dialog);
}
