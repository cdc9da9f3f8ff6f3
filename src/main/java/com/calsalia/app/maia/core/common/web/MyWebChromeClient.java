/*
 * Sends the page's file input to a system chooser launched from the activity. The activity must
 * forward its onActivityResult here, where the chosen URIs go back to the page.
 */
package com.calsalia.app.maia.core.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持网页选择文件（input type=file）的WebChromeClient, 结果由Activity的onActivityResult转回
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * The activity uses this code to route the chooser result here.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x1F01;

    private final Activity activity;
    /**
     * Holds the page's pending file callback between the chooser launch and its result; null when
     * nothing is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public MyWebChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            // A still-pending earlier callback gets null first, so that request is not left open.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // If no chooser app exists, the page gets null at once and nothing is left pending.
            filePathCallback = null;
            callback.onReceiveValue(null);
        }
        // Returning true tells the WebView this client will answer the callback.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult turns the result into URIs; a cancelled chooser gives null. The callback is
        // cleared so it is answered only once.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
