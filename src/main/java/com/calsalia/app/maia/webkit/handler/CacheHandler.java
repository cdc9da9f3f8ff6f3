/*
 * Serves bridge messages that ask to clear cached resources for the web view's current app key.
 * handler finds the FragmentActivity that hosts the weakly held web view. On Android M and later
 * it first requests the storage read and write permissions, and on earlier versions it dispatches
 * at once. handlerMessage sends the "/delete" path to deleteResource, which checks the
 * resourceType (0–6) and filePath parameters and picks a BridgeCacheHelper clear operation. Every
 * outcome goes back to the page through requestJsMethod as a Delete status, using the message
 * stored in mMessage.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.IBridgehandlerRefresh;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.cache.BridgeCacheHelper;
import com.calsalia.app.maia.webkit.cache.BridgeCacheType;
import com.calsalia.app.maia.webkit.cache.CacheClearCallback;
import com.calsalia.app.maia.webkit.handler.CacheStatus.Delete;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CacheHandler implements IBridgehandler, IBridgehandlerRefresh {

    // 删除路径
    public static final String DELETE = "/delete";
    public static final String HANDLER_NAME = "resource";

    /**
     * Held weakly so this handler does not keep the web view reachable. requestJsMethod drops the
     * reply if the view has been collected by the time a clear finishes.
     */
    public WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * The last message passed to handler. requestJsMethod reads its quick-JS flag when replying,
     * so an asynchronous reply uses whichever message arrived most recently.
     */
    public Message mMessage;

    /**
     * App key whose caches are cleared. notifyDataSetChanged replaces it, so clears started after
     * that call target the new key.
     */
    public String mAppKey;

    public CacheHandler(IMaiaWebView webView, String appKey) {
        mWebViewReference = new WeakReference<>(webView);
        mAppKey = appKey;
    }

    @Override
    public void notifyDataSetChanged(String appKey) {
        // Logs the old and new key before overwriting, since the old value is lost afterwards.
        LogUtils.i("appKey : " + mAppKey + " => " + appKey);
        mAppKey = appKey;
    }

    /**
     * 缓存处理
     *
     * @param message message
     * @return 是否处理
     */
    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        // Stored before the web view checks, so later replies can read its quick-JS flag.
        mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }
        IMaiaWebView webView = mWebViewReference.get();
        // If the reference has been cleared or the web view is not a View, no activity can be
        // found and the message is reported as unhandled.
        if (webView instanceof View) {
            FragmentActivity activity = ActivityUtils.findActivity((View) webView, FragmentActivity.class);
            if (activity != null && !ActivityUtils.isActivityDestroyed(activity)) {
                // Below Android M, permissions are granted at install time, so the delete runs
                // immediately. From M on, the storage permissions must be requested at runtime
                // first.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    return handlerMessage(message);
                } else {
                    // For "/delete" this returns true at once, even though the deletion waits for
                    // the permission result.
                    return handlerMessageAfterRequestPermission(new RxPermissions(activity), message);
                }
            }
        }
        return false;
    }

    private boolean handlerMessage(Message message) {
        boolean handle;
        // Only "/delete" is recognised. Any other path returns false and nothing is deleted.
        switch (message.getPath()) {
            case DELETE:
                deleteResource(message.getQueryMap());
                handle = true;
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    @SuppressLint("CheckResult")
    private boolean handlerMessageAfterRequestPermission(@NonNull RxPermissions rxPermissions, Message message) {
        // Non-delete paths are rejected before prompting, so no permission dialog appears for
        // messages this handler ignores.
        if (!DELETE.equals(message.getPath())) {
            return false;
        }
        // RxPermissions emits one combined Boolean, which is true only when both permissions are
        // granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            handlerMessage(message);
                        } else {
                            // When permission is denied only a toast is shown. No JS callback is
                            // sent, so the page gets no reply.
                            MainThreadPostUtils.toast("请开启权限");
                        }
                    }
                });
        return true;
    }

    // 删除缓存
    private void deleteResource(Map<String, String> params) {
        // A missing or empty query map returns without a callback, since there is no callback name
        // to reply to.
        if (params == null || params.isEmpty()) {
            return;
        }
        // The callback name may be absent. The deletion still runs, but requestJsMethod then skips
        // the reply.
        final String jsCallback = params.get("callback");
        String resourceType = params.get("resourceType");

        // resourceType传参非法
        if (TextUtils.isEmpty(resourceType) || !StringUtils.isIntegerNumber(resourceType) || Integer.valueOf(resourceType) < 0
                || Integer.valueOf(resourceType) > 6) {
            requestJsMethod(jsCallback, null, Delete.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }

        String filePath = params.get("filePath");
        // filePath传参非法，删除指定文件无法获取文件路径
        if (Integer.valueOf(resourceType) == 0 && TextUtils.isEmpty(filePath)) {
            requestJsMethod(jsCallback, null, Delete.PARAM_FILE_PATH_ERROR);
            return;
        }

        // 0 clears one file, 1 clears the whole cache for the app key, and 2 to 6 each clear one
        // BridgeCacheType. For example, "3" clears PHOTO.
        switch (Integer.valueOf(resourceType)) {
            case 0:
                deleteTargetFile(jsCallback, filePath);
                break;
            case 1:
                deleteLightApp(jsCallback);
                break;
            case 2:
                delete(jsCallback, BridgeCacheType.DOWNLOAD);
                break;
            case 3:
                delete(jsCallback, BridgeCacheType.PHOTO);
                break;
            case 4:
                delete(jsCallback, BridgeCacheType.ZIP);
                break;
            case 5:
                delete(jsCallback, BridgeCacheType.AUDIO);
                break;
            case 6:
                delete(jsCallback, BridgeCacheType.VIDEO);
                break;
        }
    }

    /**
     * Clears one cache category for the current app key. The callback replies with result true and
     * SUCCESS (0), or result false and FAIL (2000).
     */
    private void delete(final String jsCallback, BridgeCacheType type) {
        BridgeCacheHelper.clear(mAppKey, type, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, Delete.SUCCESS);
                LogUtils.e(Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, Delete.FAIL);
                // The helper's text is appended to the log only when it differs from the standard
                // failure message, so the same text is not logged twice.
                if (TextUtils.equals(msg, Delete.FAIL.message())) {
                    LogUtils.e(Delete.FAIL.message());
                } else {
                    LogUtils.e(Delete.FAIL.message() + "," + msg);
                }
            }
        });
    }

    /**
     * Gives the same reply as delete, but calls the helper overload that takes no cache type.
     */
    private void deleteLightApp(final String jsCallback) {
        BridgeCacheHelper.clear(mAppKey, new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, Delete.SUCCESS);
                LogUtils.e(Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, Delete.FAIL);
                if (TextUtils.equals(msg, Delete.FAIL.message())) {
                    LogUtils.e(Delete.FAIL.message());
                } else {
                    LogUtils.e(Delete.FAIL.message() + "," + msg);
                }
            }
        });
    }

    private void deleteTargetFile(final String jsCallback, String filePath) {
        // The page's path goes through BridgeUtil.getFilePathWithoutScheme before the helper
        // receives it.
        BridgeCacheHelper.clearFile(mAppKey, BridgeUtil.getFilePathWithoutScheme(filePath), new CacheClearCallback() {
            @Override
            public void onSuccess() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", true);
                requestJsMethod(jsCallback, params, Delete.SUCCESS);
                LogUtils.e(Delete.SUCCESS.message());
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("result", false);
                requestJsMethod(jsCallback, params, Delete.FAIL);
                if (TextUtils.equals(msg, Delete.FAIL.message())) {
                    LogUtils.e(Delete.FAIL.message());
                } else {
                    LogUtils.e(Delete.FAIL.message() + "," + msg);
                }
            }
        });
    }

    /**
     * Js调用方法
     *
     * @param callback callback
     * @param params   params
     * @param status   status
     */
    private void requestJsMethod(String callback, Map<String, Object> params, TypeStatus status) {
        // The reply is dropped if the web view is gone or the page supplied no callback name.
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        // mMessage is always set here, because the delete paths are reached only through handler,
        // which stores the message first. The status code and text come from the given TypeStatus.
        BridgeUtil.requestJsMethod(webView, callback, params, status.status(), status.message(), mMessage.isInvokeFromQuickJs());
        LogUtils.e(status.message());
    }
}
