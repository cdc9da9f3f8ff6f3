/*
 * Handles download requests from the X5 web view. After checking that the activity is still alive
 * and that an optional `DownloadDecider` accepts the request, it takes one of two paths. In one,
 * the URL goes to an external app through an `ACTION_VIEW` intent. In the other, it asks for
 * storage permissions, builds a file name inside a target folder, and either opens an existing
 * cached copy or downloads through `HttpService` with the page's cookies attached. Each local
 * download is first registered as a task in `BrowserDownloadManager`, and the HTTP callbacks then
 * set its disposable, progress and result flags.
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
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.callback.INavigationListener;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.common.DownFileTypeProvider;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tencent.smtt.sdk.DownloadListener;

import com.tbruyelle.rxpermissions3.Permission;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * <B>说明：</B><br>
 * x5下载任务
 */
public class BrowserDownX5Listener implements DownloadListener {

    /**
     * Storage permissions handed to `PermissionProvider` before any local download, since the file
     * is written under `downPath`.
     */
    public static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Held weakly so the listener does not keep the activity alive; `get()` can return null once
     * it is gone, which is why it is re-checked before use.
     */
    public WeakReference<FragmentActivity> activityReference;

    /**
     * Application context, used only to start the external viewer intent; it outlives the
     * activity.
     */
    public WeakReference<Context> contextReference;

    /**
     * Chooses `BridgeUtil.openFileWithX5` over `BridgeUtil.openFile`, both for a cached file and
     * for a freshly downloaded one.
     */
    public boolean isUseX5FileBrowse;

    /**
     * Both references are derived from the activity, so a null activity is rejected before either
     * is built.
     */
    public BrowserDownX5Listener(FragmentActivity activity, boolean isUseX5FileBrowse) {
        if (activity == null) {
            throw new NullPointerException("params is null.");
        }

        this.activityReference = new WeakReference<>(activity);
        this.contextReference = new WeakReference<>(activity.getApplicationContext());

        this.isUseX5FileBrowse = isUseX5FileBrowse;
    }

    public static BrowserDownX5Listener create(FragmentActivity activity, boolean isUseX5FileBrowse) {
        return new BrowserDownX5Listener(activity, isUseX5FileBrowse);
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        LogUtils.d(url + "|" + userAgent + "|" + contentDisposition + "|" + mimeType + "|" + contentLength);
        // Once the activity has been collected, the request is dropped without any message.
        if (activityReference == null || activityReference.get() == null) {
            return;
        }

        //判断是否下载文件
        DownloadDecider downloadDecider = BundleHandlerContainer.getInstance().getDownloadDecider();
        // A null decider lets every request through; a decider returning false stops here, before
        // the indicator is hidden.
        if (downloadDecider != null &&
                !downloadDecider.accept(url, userAgent, contentDisposition, mimeType, contentLength)) {
            LogUtils.i("不执行文件下载|" + url);
            return;
        }

        //隐藏进度指示器
        if (activityReference.get() instanceof INavigationListener) {
            ((INavigationListener) activityReference.get()).hideIndicator();
        }

        // The provider's type selects the path; any value other than `broswer` or `local` does
        // nothing.
        switch (DownFileTypeProvider.getInstance().getType()) {
            case broswer:
                downWithBroswer(url);

                break;
            case local:
                // A non-empty configured `downPath` wins; a null or empty one falls back to the
                // per-activity folder from `FileUtils.getOpenDownPath`.
                String downPath = BridgeManager.getInstance().getWebKitConfig().downPath;
                if (StringUtils.isNotEmpty(downPath)) {
                    downWithLocal(url, contentDisposition, mimeType, downPath);
                } else {
                    downWithLocal(url, contentDisposition, mimeType);
                }

                break;
            default:
                break;
        }

    }

    private void downWithBroswer(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 使用应用 Context 启动界面时需要新任务标记
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only `ActivityNotFoundException` is caught, so when no installed app can view the URL
        // the request is just logged.
        try {
            contextReference.get().startActivity(intent);//通过第三方浏览器下载
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e);
        }

    }

    /**
     * Resolves the default download folder, then delegates to the four-argument overload.
     */
    private void downWithLocal(@NonNull String url, @Nullable String contentDisposition, @Nullable String mimeType) {
        if (activityReference == null || activityReference.get() == null) {
            return;
        }
        String downPath = com.calsalia.app.maia.core.util.FileUtils.getOpenDownPath(activityReference.get());
        downWithLocal(url, contentDisposition, mimeType, downPath);

    }


    /**
     * 权限获取后，先查询本地文件是否存在，如果存在则直接打开；
     * 如果不存在，则去下载，下载完成后打开
     */
    private void downWithLocal(@NonNull final String url, @Nullable final String contentDisposition, @Nullable final String mimeType, @NonNull final String downPath) {
        // `granted` only logs each single result; `denied` and `deniedAlways` show the same toast;
        // the download itself runs only in `grantAll`.
        PermissionProvider.getInstance().reqPermissions(activityReference.get(), new PermissionProvider.ReqPermissionsResult() {
            @Override
            public void granted(Permission permission, int totalCount, int allowCount, int denyCount) {
                LogUtils.d(totalCount+"|"+allowCount+"|"+denyCount);
            }

            @Override
            public void denied(Permission permission, int totalCount, int allowCount, int denyCount) {
                showToast("开启权限后才能进行下载操作");

            }

            @Override
            public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) {
                showToast("开启权限后才能进行下载操作");

            }

            @Override
            public void grantAll() {
                // Declared outside the try so the catch can mark the task failed; it stays null if
                // the failure happens before registration.
                BrowserDownloadManager.DownTask registeredTask = null;
                try {
                    if (activityReference == null || activityReference.get() == null) {
                        return;
                    }
                    FragmentActivity context = activityReference.get();
                    // The name is derived from the URL, content disposition and MIME type, so it
                    // can contain path parts.
                    String fileName = BridgeUtil.getDownFileName(url, contentDisposition, mimeType);
                    File file = new File(downPath, fileName);
                    LogUtils.i(file.getPath());
                    // Rejects names that resolve outside the folder: with `downPath` `/sdcard/d`
                    // and name `../a.pdf`, the file is `/sdcard/a.pdf`, which does not start with
                    // `/sdcard/d/`, so a toast is shown instead.
                    if (!isInsideFolder(new File(downPath), file)) {
                        LogUtils.i("不执行文件下载|" + url);
                        showToast("附件下载失败");
                        return;
                    }

                    //判断是否使用缓存,并执行打开的方法
                    if (BridgeUtil.isDownloadFileUseCache(url) && file.exists()) {
                        if (isUseX5FileBrowse) {
                            BridgeUtil.openFileWithX5(activityReference.get(), file);
                        } else {
                            BridgeUtil.openFile(activityReference.get(), file);
                        }
                        return;
                    }


                    HttpService httpService = RouteProvider.getInstance().getService(HttpService.class);

                    HttpOpt httpOpt = HttpOpt.create();
                    httpOpt.loadingCancelable = true;
                    // Inflated with no parent view; `loadingCancelable` lets the user dismiss the
                    // loading view.
                    httpOpt.loadingView = LayoutInflater.from(context).inflate(R.layout.maia_webkit_down_loading, null);

                    //同步Cookie
                    CookieSyncManager.createInstance(context).sync();
                    CookieManager cookieManager = CookieManager.getInstance();

                    String cookieStr = cookieManager.getCookie(url);

                    ArrayMap<String,Object> headers = new ArrayMap<>();
                    if (StringUtils.isNotEmpty(cookieStr)) {
                        headers.put("Cookie", cookieStr);
                    }

                    // The task is registered before the request starts, so
                    // `BrowserDownloadManager.cancel(url)` can find it; it becomes cancellable
                    // only once `onStart` supplies the disposable.
                    final BrowserDownloadManager.DownTask downTask = BrowserDownloadManager.DownTask.create(url, contentDisposition, mimeType);
                    BrowserDownloadManager.getInstance().add(downTask);
                    registeredTask = downTask;
                    httpService.download(context, url, headers, file, new HttpResponseListener<File>() {
                        @Override
                        public void onStart(Disposable d) {
                            LogUtils.d("onStart");

                            // Stores the `Disposable` that `cancel` and `cancelAll` dispose.
                            downTask.setDisposable(d);
                        }

                        @Override
                        public void onSucceed(File data) {
                            LogUtils.d("onSucceed|" + data.exists());
                            showToast("附件下载完成,保存的路径是:" + data.getAbsolutePath());
                            // The file is opened only while the activity exists, but the task is
                            // marked successful either way.
                            if (activityReference != null && activityReference.get() != null) {
                                if (isUseX5FileBrowse) {
                                    BridgeUtil.openFileWithX5(activityReference.get(), data);
                                } else {
                                    BridgeUtil.openFile(activityReference.get(), data);
                                }
                            }
                            downTask.setSuccess(true);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            LogUtils.d("onFailed");
                            // The toast shows the exception's own message.
                            showToast(e.getMessage());
                            downTask.setFails(true);
                        }

                        @Override
                        public void onProgress(ProgressEvent progressEvent) {
                            LogUtils.d("onProgress" + "|" + com.alibaba.fastjson.JSON.toJSONString(progressEvent));
                            downTask.setProgressEvent(progressEvent);
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.d("onComplete");

                            // Completion is tracked separately from the success and failure flags.
                            downTask.setComplete(true);
                        }
                    }, httpOpt);

                } catch (Exception e) {
                    // Any setup error, including the `IOException` from resolving canonical paths,
                    // ends in the same toast; the task is marked failed only if it was already
                    // registered.
                    LogUtils.e(e);
                    showToast("附件下载失败");
                    if (registeredTask != null) {
                        registeredTask.setFails(true);
                    }
                }
            }
        }, REQUEST_PERMISSIONS);
    }


    private void showToast(String content) {
        MainThreadPostUtils.toast(content);
    }

    /**
     * Canonical paths resolve `.`, `..` and symlinks. The separator is appended so that a sibling
     * such as `/data/down2/x` is not taken to be inside `/data/down`.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
