/*
 * Holds one update session's shared state and drives the download and install of a new app
 * version. A click listener calls checkPermissionsThenDownload, which either requests storage
 * permissions through UpdatePermissionCallback or calls download2 directly. download2 streams the
 * APK through HttpService to config's path and file name. Progress and completion update the
 * dialog buttons. onDownloadFinished, guarded by the downloading flag, restores the buttons once,
 * then installs the APK and closes the dialog. isDownloadedVersion lets callers skip the download
 * when the file on disk already carries the wanted version code.
 */
package app.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.update.listener.ActionListener;
import app.update.listener.DownloadListener2;
import app.update.listener.ResultCallback;
import app.update.listener.UpdateChoiceListener;
import app.util.CommonUtils2;
import app.view.helper.DefaultViewHelper;
import app.view.helper.ViewHelper;

import com.king.app.updater.util.AppUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.calsalia.app.appupdater.AppUpdateRequestType;
import com.calsalia.app.appupdater.MaiaAppUpdateConfig;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Map;

public class AppUpdater {

    /**
     * Checked one by one, and requested together, when the download directory lies outside the
     * phone root path.
     */
    public final static String[] PERMISSIONS = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Current update dialog: UpdateDialogRunnable replaces it, and the click listeners and
     * onDownloadFinished dismiss it.
     */
    public Dialog dialog;
    /**
     * Field initializers run before the constructor body, so the constructor can copy this key
     * into config.appDirName.
     */
    public String appKey = GlobalConfig.getAppKey();
    /**
     * An empty title hides the title view in the dialog.
     */
    public String title;
    /**
     * True from the start of the HTTP call in download2 until the first onDownloadFinished; click
     * listeners keep the dialog open while it is set.
     */
    public boolean downloading;
    /**
     * When set, the primary button shows the download percentage, and both buttons stop taking
     * clicks during a download.
     */
    public boolean showProgressInButton;
    /**
     * Asked before the dialog is built; a true result from handle suppresses the dialog.
     */
    public ResultCallback updateInterceptor;
    public UpdateChoiceListener forceUpdateListener;        //更新选择监听
    /**
     * UpdateDialogRunnable casts this to DefaultViewHelper, so any other ViewHelper type fails
     * there with a ClassCastException.
     */
    public ViewHelper dialogUi;
    /**
     * Always gets onStart before onProgress, onSuccess or onFail, including the early failures for
     * a missing network or missing permissions.
     */
    public DownloadListener2 downloadListener;
    /**
     * Supplies the download URL, directory, file name, provider authority and install switch;
     * UpdateCheckCallback sets the URL.
     */
    public MaiaAppUpdateConfig config;
    public ActionListener checkListener;

    /**
     * The JVM creates the shared instance the first time ConfigHolder is touched.
     */
    public static class ConfigHolder {
        public static final AppUpdater instance = new AppUpdater();
    }

    public AppUpdater() {
        dialogUi = new DefaultViewHelper();
        config = new MaiaAppUpdateConfig();
        config.appDirName = appKey;
    }

    /**
     * Starts from the common module parameters for a fixed version string and adds X-Gaia-Api-Key
     * only when the request type holds a non-empty key.
     */
    public final Map<String, Object> buildRequestParams() {
        Map<String, Object> map = CommonUtils.commonModuleParamsMap("1.0.4.4");
        if(!TextUtils.isEmpty(AppUpdateRequestType.get().getApiKey())){
            map.put("X-Gaia-Api-Key", AppUpdateRequestType.get().getApiKey());
        }
        return map;
    }

    /**
     * Runtime permissions decide the route only from API 23 on; below that, the download starts at
     * once.
     */
    public static void checkPermissionsThenDownload(AppUpdater updater, final ViewHelper.ViewConfig primaryButton, final ViewHelper.ViewConfig secondaryButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String dir = updater.config.getPath();
            boolean hasPermission = true;
            // A directory under the phone root path needs no storage permission, so hasPermission
            // stays true; an empty directory falls through to the check.
            if (!TextUtils.isEmpty(dir) && dir.startsWith(FileUtils.getRootPathOnPhone(GlobalConfig.getApplication()).getAbsolutePath())) {
                // 不需要权限
            } else {
                for (String permission : PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
            }

            if (!hasPermission) {
                Activity activity = TopActivityProvider.getInstance().getTopActivity();
                // RxPermissions needs a FragmentActivity; its answer reaches
                // UpdatePermissionCallback, which starts the download only when the permissions
                // are granted.
                if (activity instanceof FragmentActivity) {
                    new RxPermissions((FragmentActivity) activity)
                            .request(PERMISSIONS)
                            .subscribe(new UpdatePermissionCallback(updater, primaryButton, secondaryButton));
                } else {
                    // Without a FragmentActivity nothing can be asked, so the listener sees a
                    // start and then a failure, and no download happens.
                    if (updater.downloadListener != null) {
                        updater.downloadListener.onStart();
                        updater.downloadListener.onFail(new Exception("申请权限失败，请使用FragmentActivity"));
                        LogUtils.e("请使用FragmentActivity");
                    }
                }
                // Both branches return, so from here download2 runs only when every permission is
                // already granted.
                return;
            }
        }

        updater.download2(primaryButton,secondaryButton);
    }


    public final void download2(final ViewHelper.ViewConfig primaryButton, final ViewHelper.ViewConfig secondaryButton) {
        // onStart fires before the network check, so a listener sees a start before any fail.
        if(downloadListener != null){
            downloadListener.onStart();
        }

        if (!PhoneUtils.isNetworkConnected()) {
            if(downloadListener != null) {
                downloadListener.onFail(new Exception("网络未连接"));
            }
            LogUtils.e("网络未连接");
            // Returns before downloading is set, so the click listeners that check downloading
            // afterward dismiss the dialog.
            return;
        }
        HttpOpt httpOpt = HttpOpt.createUnbind();
        httpOpt.showLoading = false;
        // No loading overlay, and no resume from a partial file.
        httpOpt.isBreakpointDown = false;
        // Set before the request so that onDownloadFinished, reached from progress or from
        // success, acts on the first call.
        downloading = true;
        RouteProvider.getInstance().getService(HttpService.class).download(
            config.getUrl(),
            buildRequestParams(),
            new File(config.getPath(), config.getFilename()),

            new HttpResponse() {

                @Override
                public void onProgress(ProgressEvent event) {
                    // Skips the event where has equals total; the finished file reaches the
                    // listener through onSuccess instead.
                    if(downloadListener != null && event.has != event.total){
                        downloadListener.onProgress(event.progress,event.total);
                    }
                    if(showProgressInButton && primaryButton != null && primaryButton.view != null && primaryButton.view instanceof TextView){
                        // A value of 100 is not written because onDownloadFinished puts back the
                        // original label.
                        if(event.progress != 100) {
                            ((TextView) primaryButton.view).setText("下载中 " + event.progress + " %");
                        }
                    }
                    // The done event finishes the UI work first, so the later onSucceed finds
                    // downloading false and its onDownloadFinished call returns early.
                    if (event.done) {
                        onDownloadFinished(AppUpdater.this, true, primaryButton, secondaryButton);
                    } else {
                        // While the download runs, both buttons ignore clicks, so a second
                        // download cannot be started from them.
                        if(showProgressInButton && primaryButton != null && primaryButton.view != null){
                            primaryButton.view.setClickable(false);
                        }
                        if(showProgressInButton && secondaryButton != null && secondaryButton.view != null){
                            secondaryButton.view.setClickable(false);
                        }
                    }
                }

                @Override
                public void onSucceed(Object object) {
                    File file = (File) object;
                    onDownloadFinished(AppUpdater.this, true, primaryButton, secondaryButton);
                    // Stores the config, directory and file name of this download in the shared
                    // DownloadInfo2 instance.
                    DownloadInfo2.InstanceHolder.instance.config = config;
                    DownloadInfo2.InstanceHolder.instance.dir = config.getPath();
                    DownloadInfo2.InstanceHolder.instance.fileName = config.getFilename();
                    if(downloadListener != null) {
                        // A null or missing file counts as a failure even though the request
                        // succeeded.
                        if (file != null && file.exists()) {
                            downloadListener.onSuccess(file);
                        } else {
                            downloadListener.onFail(new Exception("下载的文件不存在"));
                        }
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    super.onFailed(e);
                    if (downloadListener != null) {
                        downloadListener.onFail(e);
                    }
                    // Passes false, so the buttons are restored but nothing is installed and the
                    // dialog stays open.
                    onDownloadFinished(AppUpdater.this, false, primaryButton, secondaryButton);
                }

                @Override
                public void onStart(Disposable d) {
                    super.onStart(d);
                    if(showProgressInButton && primaryButton != null && primaryButton.view != null && primaryButton.view instanceof TextView){
                        primaryButton.view.setClickable(false);
                    }
                }
            },
            httpOpt
    );
    }

    public static void onDownloadFinished(AppUpdater updater, boolean success, ViewHelper.ViewConfig primaryButton, ViewHelper.ViewConfig secondaryButton) {
        if (!updater.downloading) {
            // 进度完成与下载成功各回调一次，只处理第一次
            return;
        }
        // Clearing the flag first makes every later call return early.
        updater.downloading = false;
        if (primaryButton != null && primaryButton.view != null) {
            primaryButton.view.setClickable(true);
            // Restores the configured label that the progress text replaced.
            if (updater.showProgressInButton && primaryButton.view instanceof TextView) {
                ((TextView) primaryButton.view).setText(primaryButton.text);
            }
        }
        if (secondaryButton != null && secondaryButton.view != null) {
            secondaryButton.view.setClickable(true);
        }
        if (success) {
            installApk(updater);
            CommonUtils2.dismissDialog(updater.dialog);
        }
    }

    public static void installApk(AppUpdater updater) {
        // For example, a path of "/d" and a file name of "a.apk" give "/d/a.apk".
        String path = updater.config.getPath() + File.separator + updater.config.getFilename();
        // With no authority set, uses the package name plus ".fileProvider"; for example, "pkg"
        // becomes "pkg.fileProvider".
        String authority = TextUtils.isEmpty(updater.config.getAuthority()) ? (GlobalConfig.getApplication().getPackageName() + ".fileProvider") : updater.config.getAuthority();
        if (updater.config.isInstallApk()) {
            AppUtils.INSTANCE.installApk(GlobalConfig.getApplication(), new File(path), authority);
        }
    }

    /**
     * 是否是自己刚被下载的版本（指定版本是否已经下载）
     */
    public final boolean isDownloadedVersion(int versionCode) {
        // The same location that download2 writes to.
        File file = new File(config.getPath(), config.getFilename());
        if (!file.exists()) {
            return false;
        }
        int code = -1;
        try {
            PackageInfo packageInfo =GlobalConfig.getApplication().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            // A null result, a non-positive version code or an exception leaves -1.
            code = (packageInfo == null || packageInfo.versionCode <= 0) ? -1 : packageInfo.versionCode;
        } catch (Exception e) {
            // 异常时需要使用默认值
        }
        // For example, an archive with version 42 gives true for a request of 42 and false for a
        // request of 43.
        return versionCode == code;
    }
}
