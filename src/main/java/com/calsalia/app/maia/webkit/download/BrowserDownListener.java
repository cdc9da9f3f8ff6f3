/*
 * Handles WebView download requests. onDownloadStart lets an optional DownloadDecider veto the
 * request, hides the navigation indicator, then either hands the URL to an external viewer or
 * downloads it in-app. The in-app path first requests storage permissions. Once every permission
 * is granted, it resolves a file name, keeps the file inside the save folder, and reuses an
 * existing copy when caching allows. Otherwise it downloads through HttpService with the WebView's
 * cookies, tracks progress in a BrowserDownloadManager DownTask, and opens the finished file. The
 * activity is held weakly and rechecked before each use.
 */
package com.calsalia.app.maia.webkit.download;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.PermissionProvider;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.DownloadDecider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.DownFileTypeProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions3.Permission;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 执行下载
 *
 * <p>
 * 类描述: 执行下载<br>
 */
public class BrowserDownListener implements DownloadListener {

    /**
     * Requested before every in-app download; the work itself runs only in the grantAll callback.
     */
    public static final String[]                REQUEST_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Weak, so a pending download or permission callback does not keep the activity alive; every
     * use checks get() for null.
     */
    public WeakReference<FragmentActivity>      activityReference;

    /**
     * Application context, used to start the external viewer intent.
     */
    public WeakReference<Context>      contextReference;

    /**
     * When true, finished or cached files open with BridgeUtil.openFileWithX5 instead of
     * BridgeUtil.openFile.
     */
    public boolean isUseX5FileBrowse;


    public static BrowserDownListener create(FragmentActivity activity, boolean isUseX5FileBrowse) {
        return new BrowserDownListener(activity, isUseX5FileBrowse);
    }

    public BrowserDownListener(FragmentActivity activity, boolean isUseX5FileBrowse) {
        // A null activity is rejected at construction, so later null checks only cover the weak
        // reference being cleared.
        if (activity == null) {
            throw new NullPointerException("params is null.");
        }

        this.activityReference = new WeakReference<>(activity);
        this.contextReference = new WeakReference<>(activity.getApplicationContext());
        this.isUseX5FileBrowse = isUseX5FileBrowse;
    }

    /**
     * 提示信息
     *
     * @param msg 提示信息
     */
    private void showToast(String msg) {
        // Shared by the permission and HTTP callbacks to show user-facing messages.
        MainThreadPostUtils.toast(msg);
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. Example: savePath
     * /d/down with name "../x" gives /d/x, which does not start with /d/down/, so an IOException
     * is thrown. The trailing separator also rejects a sibling such as /d/down2/x, and a name that
     * resolves to the folder itself.
     */
    private static void ensureInsideDirectory(String savePath, File file) throws IOException {
        String basePath = new File(savePath).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    private void downWithBroswer(String url) {
        // Passes the URL to whatever app handles ACTION_VIEW. If none does, the error is only
        // logged and the user sees nothing.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // started from the application context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            contextReference.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e);
        }
    }

    private void downWithLocal(@NonNull String url, @Nullable String contentDisposition, @Nullable String mimeType) {
        // Does nothing if the activity is gone, because the default save path is derived from it.
        if (activityReference == null || activityReference.get() == null) {
            return;
        }

        // Default save folder, used when the web kit config has no downPath.
        downWithLocal(url, contentDisposition, mimeType, FileUtils.getOpenDownPath(activityReference.get()));
    }

    private void downWithLocal(@NonNull String url, @Nullable String contentDisposition, @Nullable String mimeType, @NonNull String savePath) {
        // Also returns once the activity's fragment state has been saved, so no permission request
        // starts at that point.
        if (activityReference == null || activityReference.get() == null || activityReference.get().getSupportFragmentManager().isStateSaved()) {
            return;
        }


        PermissionProvider.getInstance().reqPermissions(activityReference.get(), new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void grantAll() {
                // Declared outside the try so the catch can mark the task failed, but only when it
                // was actually added to the manager.
                BrowserDownloadManager.DownTask registeredTask = null;
                try {
                    // Rechecked because this callback can arrive after the activity has been
                    // destroyed.
                    if (activityReference == null || activityReference.get() == null) {
                        return;
                    }

                    FragmentActivity activity = activityReference.get();

                    String fileName =BridgeUtil.getDownFileName(url, contentDisposition, mimeType);
                    File file = new File(savePath, fileName);
                    // Runs before any read or write of the file. A name that escapes savePath
                    // throws, which lands in the catch below: the failure toast is shown, and no
                    // task was registered yet.
                    ensureInsideDirectory(savePath, file);
                    LogUtils.i(file.getPath());

                    // Cache hit: the existing file is opened directly, with no HTTP request and no
                    // DownTask.
                    if (BridgeUtil.isDownloadFileUseCache(url) && file.exists()) {
                        if (isUseX5FileBrowse) {
                            BridgeUtil.openFileWithX5(activityReference.get(), file);
                        }
                        else {
                            BridgeUtil.openFile(activityReference.get(), file);
                        }
                        return;
                    }

                    HttpService service = RouteProvider.getInstance().getService(HttpService.class);
                    HttpOpt opt = HttpOpt.create();
                    opt.loadingCancelable = true;
                    // The loading view is inflated from the activity, and loadingCancelable lets
                    // the user dismiss it.
                    opt.loadingView = LayoutInflater.from(activity).inflate(R.layout.maia_webkit_down_loading, null);

                    // Cookies are synced first, then the WebView's cookies for this URL are
                    // forwarded as a Cookie header. With no cookie, the header is left out.
                    CookieSyncManager.createInstance(activity).sync();
                    String cookie = CookieManager.getInstance().getCookie(url);

                    ArrayMap<String, Object> headers = new ArrayMap<>();
                    if (StringUtils.isNotEmpty(cookie)) {
                        headers.put("Cookie", cookie);
                    }


                    // Registered with BrowserDownloadManager before the request starts, so the
                    // callbacks below update a task the manager already tracks.
                    final BrowserDownloadManager.DownTask downTask = BrowserDownloadManager.DownTask.create(url, contentDisposition, mimeType);
                    BrowserDownloadManager.getInstance().add(downTask);
                    registeredTask = downTask;

                    service.download(activity, url, headers, file, new HttpResponseListener<File>() {
                        @Override
                        public void onComplete() {
                            LogUtils.d("onComplete");

                            downTask.setComplete(true);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // The toast shows the cause's message when there is a cause, otherwise
                            // the exception's own message.
                            if (e.getCause() != null) {
                                LogUtils.d("onFailed|" + e.getCause().getMessage());
                                showToast(e.getCause().getMessage());
                            }
                            else {
                                LogUtils.d("onFailed|" + e.getMessage() + "|" + e.getMessage());
                                showToast(e.getMessage());
                            }

                            // Marking the task failed is the only state change on this path; the
                            // file is not opened.
                            downTask.setFails(true);
                        }

                        @Override
                        public void onProgress(ProgressEvent progressEvent) {
                            // Each progress event is serialized with fastjson for the debug log
                            // and then stored on the task.
                            LogUtils.d("onProgress|" + com.alibaba.fastjson.JSON.toJSONString(progressEvent));


                            downTask.setProgressEvent(progressEvent);
                        }

                        @Override
                        public void onStart(Disposable disposable) {
                            LogUtils.d("onStart");

                            // Stores the request's Disposable on the task.
                            downTask.setDisposable(disposable);
                        }

                        @Override
                        public void onSucceed(File file) {
                            // The file opens only if the activity still exists, but the task is
                            // marked successful either way.
                            LogUtils.d("onSucceed|" + file.exists());

                            showToast("附件下载完成,保存的路径是:" + file.getPath());
                            if (activityReference != null && activityReference.get() != null) {
                                if (isUseX5FileBrowse) {
                                    BridgeUtil.openFileWithX5(activityReference.get(), file);
                                }
                                else {
                                    BridgeUtil.openFile(activityReference.get(), file);
                                }
                            }


                            downTask.setSuccess(true);
                        }
                    }, opt);
                }
                catch (Exception e) {
                    // Catches any failure in setup or in starting the request, such as the path
                    // check or a missing HttpService.
                    LogUtils.e(e);
                    showToast("附件下载失败");
                    if (registeredTask != null) {
                        registeredTask.setFails(true);
                    }
                }
            }

            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                // Called per permission; it only logs the counts and does not start the download.
                LogUtils.d(totalCount + "|" + allowCount + "|" + denyCount);
            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                // Both denied callbacks show the same toast asking the user to enable the
                // permission; no download runs.
                showToast("开启权限后才能进行下载操作");
            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                showToast("开启权限后才能进行下载操作");
            }
        }, REQUEST_PERMISSIONS);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.d(url + "|" + userAgent + "|" + contentDisposition + "|" + mimetype + "|" + contentLength);

        if (this.activityReference == null || this.activityReference.get() == null) {
            return;
        }


        // A null decider accepts every download; accept returning false ends handling here.
        DownloadDecider downloadDecider = BundleHandlerContainer.getInstance().getDownloadDecider();

        if (downloadDecider != null &&
                !downloadDecider.accept(url, userAgent, contentDisposition, mimetype, contentLength)) {
            LogUtils.i("不执行文件下载|" + url);

            return;
        }

        // Hides the navigation indicator only when the activity implements INavigationListener.
        if (activityReference.get() instanceof INavigationListener) {
            ((INavigationListener)activityReference.get()).hideIndicator();
        }

        // The provider's type chooses between the external viewer and the in-app download. Any
        // other type does nothing.
        switch (DownFileTypeProvider.getInstance().getType()) {
            case broswer:
                downWithBroswer(url);
                break;

            case local:
                // A non-empty downPath from the web kit config overrides the activity-based
                // default save folder.
                String downPath= BridgeManager.getInstance().getWebKitConfig().downPath;
                if(StringUtils.isNotEmpty(downPath)){
                    downWithLocal(url,contentDisposition,mimetype,downPath);
                }else{
                    downWithLocal(url,contentDisposition,mimetype);
                }

                break;
        }
    }
}
