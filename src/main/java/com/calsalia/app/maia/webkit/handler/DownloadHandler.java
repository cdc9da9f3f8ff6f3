/*
 * Dispatches JS bridge messages for downloads. `handler` first checks that the web view is still
 * alive and attached to a live FragmentActivity. On API 23 and above it asks for storage
 * permissions when they are missing. It then routes the message path (/start, /query, /suspend,
 * /resume, /delete) to a method that validates the query parameters and calls DownloadService,
 * which it gets through RouteProvider. Service results arrive on DownloadResponseListener
 * callbacks and are sent back to JS through the requestJsMethod overloads as a key/value map plus
 * a code and message from DownloadStatus. `handler` stores the current Message in mMessage, which
 * the operation methods then read, so it must run before them.
 */
package com.calsalia.app.maia.webkit.handler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.DownloadService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.download.DownloadDataBean;
import com.calsalia.app.maia.base.download.DownloadInfo;
import com.calsalia.app.maia.base.download.DownloadResponseListener;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.exception.ResponseException;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.handler.DownloadStatus.Status;
import com.calsalia.app.maia.webkit.handler.DownloadStatus.startStatus;
import com.calsalia.app.maia.webkit.handler.NetWorkStatus.NetWork;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件下载处理类
 */
public class DownloadHandler implements IBridgehandler {

    /**
     * Held weakly so this handler does not keep the web view alive; every entry point and JS
     * callback reads it and silently stops once it has been cleared.
     */
    public WeakReference<IMaiaWebView> mWebViewReference;
    public static final String HANDLER_NAME = "download";

    // 协议
    public static final String SCHEME = "iceassets:/";

    // 开始下载
    public static final String START = "/start";
    // 查询下载
    public static final String QUERY = "/query";
    // 暂停下载
    public static final String SUSPEND = "/suspend";
    // 恢复暂停下载
    public static final String RESUME = "/resume";
    // 删除下载
    public static final String DELETE = "/delete";

    /**
     * Overwritten by each call to handler and read by the operation methods and the four-argument
     * requestJsMethod, so it always reflects the latest message, not necessarily the one a pending
     * listener belongs to.
     */
    public Message mMessage;
    /**
     * Passed to DownloadService for start, query, suspend and resume; delete is called without it.
     */
    public Context mContext;

    /**
     * The same array is requested through RxPermissions in handler and checked here, so both
     * places stay in step when a permission is added.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Checks against the application context, so no activity is needed; returns false at the first
     * permission not granted and true only when every entry is granted.
     */
    public static boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public DownloadHandler(Context context, IMaiaWebView maiaWebView) {
        mWebViewReference = new WeakReference<>(maiaWebView);
        mContext = context;
    }

    //开始下载
    private void startDownload(Map<String, String> dataMap) {
        // A null map returns without any JS callback, since the callback names themselves live in
        // the map.
        if (dataMap == null) {
            return;
        }
        String downloadUrl = dataMap.get("downloadUrl");
        String savePath = dataMap.get("savePath");
        String resume = dataMap.get("resume");
        final String callback = dataMap.get("callback");
        final String finishCallback = dataMap.get("finishCallback");
        // Captured now because the listener may fire after a later message has replaced mMessage.
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        //判断参数是否正确
        if (TextUtils.isEmpty(downloadUrl)) {
            // Parameter errors for start are reported on finishCallback, not callback, so a page
            // listening only on callback never sees them.
            requestJsMethod(finishCallback, startStatus.PARAM_URL_ERROR);
            return;
        }
        // savePath and resume are optional: null is passed through to the service, while a present
        // but empty value is rejected with 1001 or 1002.
        if (savePath != null && savePath.length() == 0) {
            requestJsMethod(finishCallback, startStatus.PARAM_SAVE_PATH_ERROR);
            return;
        }

        if (resume != null && resume.length() == 0) {
            requestJsMethod(finishCallback, startStatus.PARAM_RESUME_ERROR);
            return;
        }
        //发起下载请求
        RouteProvider.getInstance().getService(DownloadService.class).download(mContext, downloadUrl, savePath, resume, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String currRequestId) {

                //回调任务ID
                if (callback == null && TextUtils.isEmpty(currRequestId)) {
                    return;
                }
                // A null status selects the BridgeUtil overload without code and message, so JS
                // gets just {"requestId": id}.
                requestJsMethod(callback, "requestId", currRequestId, null, invokeFromQuickJs);
            }

            @Override
            public void onSuccess(File result) {
                // A result that is null or not a regular file is reported with 2002; the path is
                // null when the result itself is null.
                if (result == null || !result.isFile()) {
                    requestJsMethod(finishCallback, "downloadPath", result == null ? null : SCHEME + result.getAbsolutePath(), startStatus.PARAM_RETURN_DATA_ERROR, invokeFromQuickJs);
                    return;
                }
                requestJsMethod(finishCallback, "downloadPath", SCHEME + result.getAbsolutePath(), startStatus.SUCCESS, invokeFromQuickJs);
            }

            @Override
            public void onFailed(Exception e, String currUrl) {
                // For a ResponseException the text becomes "请求失败,<exception message>" with code
                // 2000; other exceptions send plain 2000. In both cases the path is SCHEME plus
                // the URL the listener reports.
                if (e instanceof ResponseException) {
                    requestJsMethod(finishCallback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR.appendMessage("," + e.getMessage()), invokeFromQuickJs);
                } else {
                    requestJsMethod(finishCallback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR, invokeFromQuickJs);
                }
            }

            @Override
            public void onOtherMessage(int code, String message) {
                // Only code 2001 is forwarded, with the raw message as downloadPath; any other
                // code produces no callback.
                if (code == startStatus.PARAM_NET_NO_CONTENT.status()) {
                    requestJsMethod(finishCallback, "downloadPath", message, startStatus.PARAM_NET_NO_CONTENT, invokeFromQuickJs);
                }
            }
        });
    }

    //查询下载
    private void queryDownload(Map<String, String> dataMap) {
        if (dataMap == null) {
            return;
        }
        // All ids go to the service as one string; any splitting happens there.
        String requestIds = dataMap.get("requestIds");
        String callback = dataMap.get("callback");
        //查询网络状态，断网不处理
        if (!NetUtils.isNetworkConnected()) {
            requestJsMethod(callback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestIds)) {
            requestJsMethod(callback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        List<DownloadInfo> list = RouteProvider.getInstance().getService(DownloadService.class).query(mContext, requestIds);
        // A null list sends no callback at all, while an empty list sends {"results": []} with no
        // status code.
        if (list != null) {
            List<DownloadDataBean> beanList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DownloadDataBean downloadDataBean = new DownloadDataBean();
                downloadDataBean.setRequestId(list.get(i).getRequestId());
                downloadDataBean.setHas(list.get(i).getHas());
                downloadDataBean.setTotal(list.get(i).getTotal());
                downloadDataBean.setDone(list.get(i).getDone());
                downloadDataBean.setDownloadPath(list.get(i).getDownloadPath());
                beanList.add(downloadDataBean);
            }
            requestJsMethod(callback, "results", beanList, null);
        }
    }

    // 暂停下载
    private void suspendDownload(Map<String, String> dataMap) {
        if (dataMap == null) {
            return;
        }
        String requestId = dataMap.get("requestId");
        final String callback = dataMap.get("callback");
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        //网络状态判断
        if (!NetUtils.isNetworkConnected()) {
            // Offline requests are answered with 2001 before the requestId is looked at.
            requestJsMethod(callback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(callback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        //发起暂停下载请求
        RouteProvider.getInstance().getService(DownloadService.class).suspend(mContext, requestId, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String currUrl) {

            }

            @Override
            public void onSuccess(File result) {
                // Same result handling as start, but reported on callback because suspend has no
                // separate finish callback.
                if (result == null || !result.isFile()) {
                    requestJsMethod(callback, "downloadPath", result == null ? null : SCHEME + result.getAbsolutePath(), startStatus.PARAM_RETURN_DATA_ERROR, invokeFromQuickJs);
                    return;
                }
                requestJsMethod(callback, "downloadPath", SCHEME + result.getAbsolutePath(), startStatus.SUCCESS, invokeFromQuickJs);
            }

            @Override
            public void onFailed(Exception e, String currUrl) {
                if (e instanceof ResponseException) {
                    requestJsMethod(callback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR.appendMessage("," + e.getMessage()), invokeFromQuickJs);
                } else {
                    requestJsMethod(callback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR, invokeFromQuickJs);
                }
            }

            @Override
            public void onOtherMessage(int code, String message) {
                // Service codes 1000 and 1301 to 1304 map to the matching Status; any other code
                // is answered with PARAM_REQUEST_SUCCESS (0).
                if (code == Status.PARAM_REQUEST_ID_ERROR.status()) {
                    requestJsMethod(callback, Status.PARAM_REQUEST_ID_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_SUSPEND_ERROR.status()) {
                    requestJsMethod(callback, Status.PARAM_SUSPEND_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_SUSPEND_FINISH_ERROR.status()) {
                    requestJsMethod(callback, Status.PARAM_SUSPEND_FINISH_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_SUSPEND_DOWNLOAD_ERROR.status()) {
                    requestJsMethod(callback, Status.PARAM_SUSPEND_DOWNLOAD_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_SUSPEND_DELETE_ERROR.status()) {
                    requestJsMethod(callback, Status.PARAM_SUSPEND_DELETE_ERROR, invokeFromQuickJs);
                } else {
                    requestJsMethod(callback, Status.PARAM_REQUEST_SUCCESS, invokeFromQuickJs);
                }
            }
        });
    }

    // 恢复下载
    private void resumeDownload(Map<String, String> dataMap) {
        if (dataMap == null) {
            return;
        }
        final String requestId = dataMap.get("requestId");
        final String jsCallback = dataMap.get("callback");
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        //网络不可用，不处理
        if (!NetUtils.isNetworkConnected()) {
            // Like suspend, resume answers offline calls with 2001 before validating requestId.
            requestJsMethod(jsCallback, startStatus.PARAM_NET_NO_CONTENT);
            return;
        }
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        //发起恢复暂停下载请求
        RouteProvider.getInstance().getService(DownloadService.class).resume(mContext, requestId, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String currUrl) {

            }

            @Override
            public void onSuccess(File result) {
                requestJsMethod(jsCallback, "downloadPath", SCHEME + result.getAbsolutePath(), startStatus.SUCCESS, invokeFromQuickJs);
            }

            @Override
            public void onFailed(Exception e, String currUrl) {
                if (e instanceof ResponseException) {
                    // Includes the HTTP code, e.g. code 404 with message "Not Found" gives
                    // "请求失败,http错误【404,Not Found】" under code 2000.
                    requestJsMethod(jsCallback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR.appendMessage("," + "http错误【" + ((ResponseException) e).getCode() + "," + e.getMessage() + "】"), invokeFromQuickJs);
                } else {
                    requestJsMethod(jsCallback, "downloadPath", SCHEME + currUrl, startStatus.PARAM_REQUEST_ERROR, invokeFromQuickJs);
                }
            }

            @Override
            public void onOtherMessage(int code, String message) {
                // Codes 1000 and 1401 to 1403 map to their Status; any other code is treated as
                // success, with the raw message as downloadPath and no SCHEME prefix.
                if (code == Status.PARAM_REQUEST_ID_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_FILE_DELETE_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_FILE_DELETE_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_RESUME_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_RESUME_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_FILE_FINISH_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_FILE_FINISH_ERROR, invokeFromQuickJs);
                } else {
                    requestJsMethod(jsCallback, "downloadPath", message, Status.PARAM_REQUEST_SUCCESS, invokeFromQuickJs);
                }
            }
        });
    }

    // 删除下载
    private void deleteDownload(Map<String, String> dataMap) {
        if (dataMap == null) {
            return;
        }
        String requestId = dataMap.get("requestId");
        String type = dataMap.get("delType");
        final String jsCallback = dataMap.get("callback");
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        //判断参数是否正确
        if (TextUtils.isEmpty(requestId)) {
            requestJsMethod(jsCallback, Status.PARAM_REQUEST_ID_ERROR);
            return;
        }
        // An empty delType is rejected with 1501, while null passes this check.
        if (type != null && type.length() == 0) {
            requestJsMethod(jsCallback, Status.PARAM_RESOURCE_TYPE_ERROR);
            return;
        }
        try {
            // Only 0, 1 and 2 pass, so "3" gives 1501. A null or non-numeric value makes parseInt
            // throw; the exception is only logged and the raw value still goes to the service.
            if (Integer.parseInt(type) != 0 && Integer.parseInt(type) != 1 && Integer.parseInt(type) != 2) {
                requestJsMethod(jsCallback, Status.PARAM_RESOURCE_TYPE_ERROR);
                return;
            }
        } catch (NumberFormatException e) {
            LogUtils.e(e);
        }
        //删除下载文件
        RouteProvider.getInstance().getService(DownloadService.class).delete(requestId, type, new DownloadResponseListener<File>() {
            @Override
            public void onStart(String currUrl) {

            }

            @Override
            public void onSuccess(File result) {

            }

            @Override
            public void onFailed(Exception e, String currUrl) {
            }

            @Override
            public void onOtherMessage(int code, String message) {
                // Code 0 matches PARAM_DELETE_SUCCESS before the fallback; PARAM_REQUEST_SUCCESS
                // shares code 0 and the same text, so JS sees the same reply either way.
                if (code == Status.PARAM_DELETE_SUCCESS.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DELETE_SUCCESS, invokeFromQuickJs);
                } else if (code == Status.PARAM_DELETE_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DELETE_ERROR, invokeFromQuickJs);
                } else if (code == Status.PARAM_DOWNLOADING_ERROR.status()) {
                    requestJsMethod(jsCallback, Status.PARAM_DOWNLOADING_ERROR, invokeFromQuickJs);
                } else {
                    requestJsMethod(jsCallback, Status.PARAM_REQUEST_SUCCESS, invokeFromQuickJs);
                }
            }
        });
    }

    @Override
    public boolean handler(final Message message) {
        // A null message returns false before mMessage is touched.
        if (message == null) {
            return false;
        }
        // Stored before the web view checks, so even a message rejected below replaces the
        // previous one.
        mMessage = message;
        if (mWebViewReference == null) {
            return false;
        }
        final IMaiaWebView iJsBridgeWebView = mWebViewReference.get();
        if (iJsBridgeWebView == null) {
            return false;
        }
        // Only web views that are Views can be handled, because the hosting activity is found from
        // the view hierarchy.
        if (iJsBridgeWebView instanceof View) {
            // The FragmentActivity is needed to build RxPermissions; a missing or destroyed
            // activity rejects the message.
            FragmentActivity fragmentActivity = ActivityUtils.findActivity(((View) (iJsBridgeWebView)), FragmentActivity.class);
            if (fragmentActivity == null || ActivityUtils.isActivityDestroyed(fragmentActivity)) {
                return false;
            }
            // Below API 23 storage permissions are granted at install time, so no runtime request
            // is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
                return handlerMessageAfterRequestPermission(new RxPermissions(fragmentActivity), iJsBridgeWebView, message);
            }
            return handlerMessage(message);
        } else {
            return false;
        }
    }


    /**
     * 请求权限
     */
    private boolean handlerMessageAfterRequestPermission(RxPermissions permissions, final IMaiaWebView iJsBridgeWebView, Message message) {

        // The emitted result is true only when all PERMISSIONS were granted. On denial,
        // NO_PERMISSION is sent to the message's "callback" key and a toast asks the user to
        // enable the permission in settings.
        permissions.request(PERMISSIONS)
                .subscribe(result -> {
                    if (result) {
                        handlerMessage(message);
                    } else {
                        BridgeUtil.requestJsMethod(iJsBridgeWebView, ((Map<String, String>) (message.getQueryMap())).get("callback"), null, NetWork.NO_PERMISSION.status(), NetWork.NO_PERMISSION.message(), message.isInvokeFromQuickJs());
                        MainThreadPostUtils.toast("请前往设置中开启权限");
                    }
                });
        // Returns true at once, before the user answers; when permission is granted,
        // handlerMessage's result is ignored, so an unknown path is still reported as handled.
        return true;
    }


    /**
     * 消息处理入口
     *
     * @param message Message
     * @return 是否调用成功
     */
    private boolean handlerMessage(final Message message) {
        // The path must equal one of the constants exactly; any other path returns false, and
        // nothing is sent to JS.
        switch (message.getPath()) {
            case START:
                startDownload(message.getQueryMap());
                break;
            case QUERY:
                queryDownload(message.getQueryMap());
                break;
            case SUSPEND:
                suspendDownload(message.getQueryMap());
                break;
            case RESUME:
                resumeDownload(message.getQueryMap());
                break;
            case DELETE:
                deleteDownload(message.getQueryMap());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 请求Js事件
     *
     * @param callback js回调方法名
     * @param value    回调值
     */
    private void requestJsMethod(String callback, String key, Object value, TypeStatus status) {
        // Reads mMessage at call time, so it is used only on synchronous paths; listeners pass the
        // source they captured earlier.
        requestJsMethod(callback, key, value, status, mMessage.isInvokeFromQuickJs());
    }

    /**
     * 请求Js事件，使用指定的调用来源
     */
    private void requestJsMethod(String callback, String key, Object value, TypeStatus status, boolean invokeFromQuickJs) {
        if (mWebViewReference == null) {
            return;
        }
        IMaiaWebView iJsBridgeWebView = mWebViewReference.get();
        if (iJsBridgeWebView == null) {
            return;
        }
        if (iJsBridgeWebView instanceof View) {
            // Without a callback name nothing is sent, so validation errors on calls lacking
            // callback go unreported.
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            // With no key the map stays empty, so status-only replies send {} plus code and
            // message.
            if (!TextUtils.isEmpty(key)) {
                map.put(key, value);
            }
            if (status != null) {
                BridgeUtil.requestJsMethod(iJsBridgeWebView, callback, map, status.status(), status.message(), invokeFromQuickJs);
            } else {
                BridgeUtil.requestJsMethod(iJsBridgeWebView, callback, map, invokeFromQuickJs);
            }
        }
    }

    /**
     * 仅回调状态码和信息
     */
    private void requestJsMethod(String callback, TypeStatus typeStatus) {
        // Status-only reply whose call source comes from the current mMessage.
        requestJsMethod(callback, null, null, typeStatus);
    }

    /**
     * Status-only reply with an explicit call source, used inside listeners.
     */
    private void requestJsMethod(String callback, TypeStatus typeStatus, boolean invokeFromQuickJs) {
        requestJsMethod(callback, null, null, typeStatus, invokeFromQuickJs);
    }


}
