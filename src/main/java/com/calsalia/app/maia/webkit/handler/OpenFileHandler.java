/*
 * Answers the bridge's "/open" call. It reads fileUrl from the query, drops a leading
 * "iceassets:/" so the rest is a local path, asks OpenFileProvider to open that file and then
 * reports a status to the JavaScript callback named in the query. handler stores the current
 * Message in a field first, because requestJsMethod later reads from it whether the call came from
 * QuickJs. The WebView is held weakly, so once it is gone, results are dropped without error.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.core.common.OpenFileProvider;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开文件
 *
 */
public class OpenFileHandler implements IBridgehandler {

    public Context mContext;

    public WeakReference<IMaiaWebView> mWebViewReference;

    public OpenFileHandler(Context context, IMaiaWebView webView) {
        mWebViewReference = new WeakReference<>(webView);
        mContext = context;
    }
    public Message mMessage;

    public static final String HANDLER_NAME = "file";
    public static final String OPEN_FILE = "/open";

    public final static String SCHEME = "iceassets:/";

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;
        switch (message.getPath()) {
            case OPEN_FILE:
                Map<String, String> queryMap = message.getQueryMap();
                // Without a query map there is no callback name either, so the message is left
                // unhandled.
                if (queryMap == null) {
                    return false;
                }
                String fileUrl = queryMap.get("fileUrl");
                if (TextUtils.isEmpty(fileUrl)) {
                    String callback = queryMap.get("callback");
                    // Returns true after the error callback because the call was consumed, even
                    // though nothing was opened.
                    requestJsMethod(callback, OpenFileStatus.PARAM_FILE_URL_ERROR);
                    return true;
                }
                String filePath = fileUrl;
                if (fileUrl.startsWith(SCHEME)) {
                    filePath = fileUrl.replace(SCHEME, "");
                }
                OpenFileProvider.getInstance().openFile(mContext, new File(filePath));
                requestJsMethod(queryMap.get("callback"), OpenFileStatus.SUCCESS);
                return true;
        }
        return false;
    }

    /**
     * 调用JS方法
     *
     * @param funcName JS方法名称
     * @param status   value对应key
     * @param value    value对应值
     * @param typeStatus  状态码
     */
    private void requestJsMethod(String funcName, String status, Object value, TypeStatus typeStatus) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) {
            return;
        }
        if (!(webView instanceof View)) {
            return;
        }
        // With no callback name there is nothing to call, so nothing is sent.
        if (TextUtils.isEmpty(funcName)) {
            return;
        }
        HashMap<String, Object> resultSet = new HashMap<>();
        // The two-argument overload passes a null key, so its result map stays empty and only the
        // code and message reach JavaScript.
        if (!TextUtils.isEmpty(status)) {
            resultSet.put(status, value);
        }
        if (typeStatus != null) {
            BridgeUtil.requestJsMethod(webView, funcName, resultSet, typeStatus.status(), typeStatus.message(), mMessage.isInvokeFromQuickJs());
        } else {
            BridgeUtil.requestJsMethod(webView, funcName, resultSet, mMessage.isInvokeFromQuickJs());
        }
    }

    private void requestJsMethod(String funcName, TypeStatus typeStatus) {
        requestJsMethod(funcName, null, null, typeStatus);
    }
}
