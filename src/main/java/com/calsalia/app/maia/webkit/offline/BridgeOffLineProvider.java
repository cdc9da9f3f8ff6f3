/*
 * Checks a server for a newer offline web package for one app key, then downloads, verifies and
 * unpacks it, and reports which local entry page to load. startTask validates the parsed URI and
 * gets storage permission if needed. runTask() then settles the current version and calls
 * startCheckUpdate, which posts a version query. A new version either reuses a cached zip with a
 * matching MD5 or is downloaded by startZipPackageDownLoad; the zip is unpacked in doInBackground
 * and the result is delivered by onPostExecute. Every outcome goes to LoadWatcher.onComplete with
 * a BridgeOffLineStatus, and most failures also hand back the current page. updateHtmlVersion
 * later commits the staged version and prunes older folders.
 */
package com.calsalia.app.maia.webkit.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.common.WebkitSharp;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线包服务类
 */
public class BridgeOffLineProvider extends AsyncTask<File, Void, Object /*BridgeOffLineStatus | File*/> {

    /**
     * Storage permissions checked on Android M and later; they are requested only when the
     * resource root is on the SD card.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Only one of the two weak references is set, depending on which constructor ran; weak
     * references keep a pending check from holding the screen in memory.
     */
    public WeakReference<Fragment> mFragmentWeakReference;
    public WeakReference<FragmentActivity> mActivityWeakReference;
    /**
     * Parsed from the local offline URI; it supplies the app key and the entry file path appended
     * to every version folder.
     */
    public BridgeLocalOfflineModel mBridgeLocalOfflineModel;

    public LoadWatcher mWatcher;
    /**
     * Current version and entry page, returned as the fallback on every failure; the path is empty
     * when no local page exists for the cached version.
     */
    public String mCurrentHtmlPath;
    public String mCurrentHtmlVersion;

    /**
     * Filled only after a valid check response; read later by the download and by doInBackground.
     */
    public String mNewHtmlUrl;
    public String mNewHtmlVersionCode;

    /**
     * The zip path, zip folder and unzip folder all belong to the new version, so cleaning one
     * version's folders leaves the others alone.
     */
    public String mNewVersionZipPath;
    public String mNewVersionZipDirectory;
    public String mNewVersionUnzipDirectory;
    /**
     * 下载进度监听
     */
    public DownloadProgressListener mDownloadProgressListener;

    /**
     * Time of the last progress callback that was passed on; it starts at 0, so the first callback
     * always passes.
     */
    public long mTimeMillis;

    /**
     * Builds a provider that asks for permissions through a fragment; the activity reference stays
     * null.
     */
    public BridgeOffLineProvider(@NonNull Fragment fragment, @NonNull String localOfflineUri) {
        mFragmentWeakReference = new WeakReference<>(fragment);
        mBridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
    }

    public BridgeOffLineProvider(@NonNull FragmentActivity activity, @NonNull String localOfflineUri) {
        mActivityWeakReference = new WeakReference<>(activity);
        mBridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
    }

    /**
     * Each call makes a new instance, and that matters because an AsyncTask can only be executed
     * once.
     */
    public static BridgeOffLineProvider get(@NonNull FragmentActivity activity, @NonNull String localOfflineUri) {
        return new BridgeOffLineProvider(activity, localOfflineUri);
    }

    public static BridgeOffLineProvider get(@NonNull Fragment fragment, @NonNull String localOfflineUri) {
        return new BridgeOffLineProvider(fragment, localOfflineUri);
    }

    /**
     * 删除版本文件夹 ==》 保留当前版本文件夹
     */
    public static void deleteVersionDirectory(String appKey, String htmlVersion) {
        // Deletes every entry under the app's OFFLINE root except the one named htmlVersion; a
        // missing or empty root is a no-op.
        String directory = BridgeUtil.getOpenResourcesAbsolutePath(appKey, DirectoryTypeOfUpdate.OFFLINE);
        if (!FileUtils.isFolderExist(directory)) {
            return;
        }

        File offlineDirectory = new File(directory);
        File[] listFiles = offlineDirectory.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }
        for (File file : listFiles) {
            if (file == null) {
                continue;
            }
            // Version folders are named by version code (see getDirectory), so a name match marks
            // the folder to keep.
            if (TextUtils.equals(file.getName(), htmlVersion)) {
                // 保留当前版本
                continue;
            }
            if (file.isFile()) {
                FileUtils.deleteFile(file.getAbsolutePath());
            }
            if (file.isDirectory()) {
                // 删除
                FileUtils.deleteDir(file.getAbsolutePath());
            }
        }
    }

    private String getDirectory(String htmlVersion, DirectoryTypeOfUpdate type) {
        // An empty version maps to "0"; for example, version "" and type ZIP give the ZIP root for
        // the app key plus separator plus "0".
        if (TextUtils.isEmpty(htmlVersion)) {
            htmlVersion = String.valueOf(0);
        }
        String path = BridgeUtil.getOpenResourcesAbsolutePath(mBridgeLocalOfflineModel.getAppKey(), type);
        return path + File.separator + htmlVersion;
    }

    /**
     * Prefers the activity if it is not destroyed, otherwise falls back to the fragment if it is
     * still added; null means neither can host a permission request.
     */
    private RxPermissions getRxPermissions() {
        RxPermissions rxPermissions = null;
        // 通过activity获取rxPermissions
        if (mActivityWeakReference != null) {
            FragmentActivity activity = mActivityWeakReference.get();

            if (!ActivityUtils.isActivityDestroyed(activity)) {
                rxPermissions = new RxPermissions(activity);
            }
        }

        // Return early so that an activity-based instance is never replaced by the fragment path.
        if (rxPermissions != null) {
            return rxPermissions;
        }

        // 通过fragment获取rxPermissions
        if (mFragmentWeakReference != null) {
            Fragment fragment = mFragmentWeakReference.get();

            if (fragment != null && fragment.isAdded()) {
                rxPermissions = new RxPermissions(fragment);
            }
        }
        return rxPermissions;
    }

    /**
     * 当前SD卡可用空间
     *
     * @return 空间大小 字节
     */
    @SuppressWarnings("deprecation")
    private long getSDFreeSize() {
        // A null root counts as 0 free bytes, so doInBackground then reports MEMORY_NO_ENOUGH for
        // any zip, because any size is greater than or equal to 0.
        File rootPath = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (rootPath == null) {
            return 0;
        }
        StatFs sf = new StatFs(rootPath.getPath());
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();

        // Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
        // give 4,096,000.
        return freeBlocks * blockSize;
    }

    /**
     * The zip is named after the last segment of the download URL's path: a URL path of
     * /pkg/v3.zip gives v3.zip under the version's ZIP folder, and with no URL it is named
     * app.zip.
     */
    private String getZipPath(String htmlVersion) {
        String zipName = "app.zip";
        if (!TextUtils.isEmpty(mNewHtmlUrl)) {
            String urlPath = Uri.parse(mNewHtmlUrl).getPath();
            if (!TextUtils.isEmpty(urlPath)) {
                zipName = new File(urlPath).getName();
            }
        }

        // A path of "/" yields an empty file name, so the default name is applied again here.
        if (TextUtils.isEmpty(zipName)) {
            zipName = "app.zip";
        }
        String directory = getDirectory(htmlVersion, DirectoryTypeOfUpdate.ZIP);

        return directory + File.separator + zipName;
    }

    /**
     * Compares case-insensitively; an empty path or an empty expected hash counts as a mismatch,
     * which forces a fresh download.
     */
    private boolean isMD5Match(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        return TextUtils.equals(DigestUtils.md5(new File(filePath)).toLowerCase(), md5.toLowerCase());
    }

    /**
     * Reads the staged version (default "0") and resolves its entry page inside the OFFLINE
     * folder.
     */
    private void runTask() {
        mCurrentHtmlVersion = BridgeOffLineCache.getTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), String.valueOf(0));
        mCurrentHtmlPath = getDirectory(mCurrentHtmlVersion, DirectoryTypeOfUpdate.OFFLINE) + mBridgeLocalOfflineModel.getFilePath();

        // Without the entry file on disk the version is reset to "0", so the server is asked as if
        // nothing were installed.
        if (!FileUtils.isFileExist(mCurrentHtmlPath)) {
            mCurrentHtmlPath = "";
            mCurrentHtmlVersion = String.valueOf(0);
        }
        // Must be saved before startCheckUpdate, because the request re-reads the staged version
        // for its versionCode parameter.
        BridgeOffLineCache.saveTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), mCurrentHtmlVersion);
        startCheckUpdate();
    }

    /**
     * Reached only when the permissions are not all granted; the request itself is made only when
     * the resource root is on the SD card.
     */
    @SuppressLint("CheckResult")
    private void runTaskAfterRequestPermission() {
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            mWatcher.onComplete(null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }
        // When the root is not on the SD card the storage permissions are not needed, so the check
        // runs directly.
        String rootAbsolutePath = DirectoryTypeOfUpdate.getRootAbsolutePath(String.valueOf(0));
        boolean isPathOnSdcard = FileUtils.isPathOnSdcard(rootAbsolutePath);
        if (isPathOnSdcard) {
            rxPermissions.request(PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            // On refusal the watcher gets NO_PERMISSIONS with no file or version,
                            // and a toast prompts the user.
                            if (granted) {
                                runTask();
                            } else {
                                mWatcher.onComplete(null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                                LogUtils.e("未申请权限");
                                LogUtils.e("检测完成");
                                MainThreadPostUtils.toast("请开启权限");
                            }
                        }
                    });
        } else {
            runTask();
        }
    }

    /**
     * Sends the check event, then posts the version query; the response decides between KEEP, an
     * error, reusing a cached zip or downloading.
     */
    private void startCheckUpdate() {
        WebkitSharp.maiaFAppCheck(mBridgeLocalOfflineModel.getAppKey());
        // 检测网络
        boolean isNetworkConnected = NetUtils.isNetworkConnected();
        // With no network the current page and version are returned with NET_NO_CONNECT, and a
        // "network" check failure is reported.
        if (!isNetworkConnected) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                File file = TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath);
                mWatcher.onComplete(file, mCurrentHtmlVersion, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "network",
                    BridgeOffLineStatus.NET_NO_CONNECT.getStatus(), BridgeOffLineStatus.NET_NO_CONNECT.getMessage());
            return;
        }

        // 请求服务器获取离线包详细信息
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.1.4.1");
        // The API key header is added only when one is configured.
        String apiKey = BridgeOffLineRequestType.get().getApiKey();

        if (!TextUtils.isEmpty(apiKey)) {
            headers.put("X-Gaia-Api-Key", apiKey);
        }

        // The device id is sent only when it is non-empty; the app key and staged version are
        // always sent.
        Map<String, Object> queryParams = new HashMap<>();
        String deviceId = PhoneUtils.getDeviceId(GlobalConfig.getApplication());
        if (!TextUtils.isEmpty(deviceId)) {
            queryParams.put("deviceId", deviceId);
        }
        queryParams.put("fastAppKey", mBridgeLocalOfflineModel.getAppKey());
        // Re-read rather than taken from mCurrentHtmlVersion; runTask has just saved the same
        // value, so the two agree.
        String tempHtmlVersion = BridgeOffLineCache.getTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), String.valueOf(0));
        queryParams.put("versionCode", tempHtmlVersion);

        // The response model is typed by the HttpResponse generic; the options come from
        // HttpOpt.createUnbind(false).
        RouteProvider.getInstance().getService(HttpService.class).post(BridgeOffLineRequestType.get().getCheckVersionUpdateUri(), headers, queryParams, new HttpResponse<BridgeOffLineCheckVersionModel>() {

            @Override
            public void onSucceed(BridgeOffLineCheckVersionModel model) {
                // A non-zero code, a missing data block or invalid fields all give
                // CHECK_UPDATE_RETURN_DATA_ERROR and keep the current page.
                if (model == null || model.getCode() != 0) {
                    onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                    WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage() + " model == null || model.getCode() != 0");
                    return;
                }

                BridgeOffLineCheckVersionModel.CheckVersionDataModel dataModel = model.getData();
                if (dataModel == null) {
                    onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                    WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage() + " dataModel == null");
                    return;
                }

                // A haveNewVersion of 0 means the current page stays in use, with KEEP.
                if (dataModel.getHaveNewVersion() == 0) {
                    onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.KEEP);
                    return;
                }
                int htmlVersionCode = dataModel.getVersionCode();
                String htmlUrl = dataModel.getHtmlUrl();
                String htmlMd5 = dataModel.getHtmlMd5();
                // Version code 0 passes this check, but a negative code, an empty URL or an empty
                // MD5 is rejected.
                if (htmlVersionCode < 0 || TextUtils.isEmpty(htmlUrl) || TextUtils.isEmpty(htmlMd5)) {
                    // 参数错误
                    onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                    WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getStatus(),
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage() + " htmlVersionCode < 0 || TextUtils.isEmpty(htmlUrl) || TextUtils.isEmpty(htmlMd5)");
                    return;
                }
                // The URL must be set before getZipPath, which names the zip after the URL's last
                // path segment.
                mNewHtmlUrl = htmlUrl;
                mNewHtmlVersionCode = String.valueOf(htmlVersionCode);

                // The new version's unzip folder is cleared first so that leftovers from an
                // earlier unpack cannot mix in; a cached zip whose MD5 matches is unpacked without
                // downloading, otherwise it is deleted and downloaded again.
                mNewVersionZipPath = getZipPath(mNewHtmlVersionCode);
                mNewVersionZipDirectory = getDirectory(mNewHtmlVersionCode, DirectoryTypeOfUpdate.ZIP);
                mNewVersionUnzipDirectory = getDirectory(mNewHtmlVersionCode, DirectoryTypeOfUpdate.OFFLINE);

                // 清除历史解压目录
                FileUtils.deleteDir(mNewVersionUnzipDirectory);

                // zip文件是否存在?
                boolean fileExist = FileUtils.isFileExist(mNewVersionZipPath);

                if (fileExist) {
                    // zip文件存在, 则进行md5值校验
                    if (isMD5Match(mNewVersionZipPath, htmlMd5)) {
                        // md5值匹配则进行解压
                        runTask(new File(mNewVersionZipPath));
                        LogUtils.e("file://" + mNewVersionZipPath + "已下载过, 无需重新下载...");
                        return;
                    }
                }
                // zip文件不存在或md5值不匹配, 则重新下载
                FileUtils.deleteFile(mNewVersionZipPath);
                // 开始下载
                startZipPackageDownLoad(htmlMd5);
            }

            // A failed request keeps the current page and reports CHECK_UPDATE_REQUEST_FAIL.
            @Override
            public void onFailed(Exception error) {
                onComplete(mCurrentHtmlPath, mCurrentHtmlVersion, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL);
                WebkitSharp.maiaFAppCheckFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                        BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getStatus(),
                        BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage());
            }

            // Turns an empty path into a null file before notifying, and logs the status message.
            private void onComplete(String path, String version, BridgeOffLineStatus status) {
                if (mWatcher != null) {
                    File file = TextUtils.isEmpty(path) ? null : new File(path);
                    mWatcher.onComplete(file, version, status);
                }
                LogUtils.e(status.getMessage());
                LogUtils.e("检测完成");
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * The expected MD5 is carried into the download callback, where the finished file is checked
     * against it.
     */
    private void startZipPackageDownLoad(final String md5) {
        WebkitSharp.maiaFAppUpgrade(mBridgeLocalOfflineModel.getAppKey());
        // 检测网络
        boolean isNetworkConnected = NetUtils.isNetworkConnected();
        // The network is checked again here; on failure the watcher gets the current page and an
        // upgrade failure is reported with the "download" event.
        if (!isNetworkConnected) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                File file = TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath);
                mWatcher.onComplete(file, mCurrentHtmlVersion, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "download", BridgeOffLineStatus.NET_NO_CONNECT.getStatus(),
                    BridgeOffLineStatus.NET_NO_CONNECT.getMessage() + "网络未连接");
            return;
        }

        // Writes directly to mNewVersionZipPath, which is also the path doInBackground later
        // requires.
        RouteProvider.getInstance().getService(HttpService.class).download(mNewHtmlUrl, new File(mNewVersionZipPath), new HttpResponse<File>() {
            @Override
            public void onStart(Disposable disposable) {
                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onStart();
                }
                LogUtils.e("发现了新版本zip包，开始下载...：");
            }

            /**
             * 屏蔽无效数据: 两次进度回调间隔不超过60毫秒时忽略
             */
            private boolean isShieldInvalidData() {
                // Throttles progress updates: after one passes at 1000 ms, one at 1050 (span 50)
                // is dropped, and one at 1070 (span 70) passes and resets the time to 1070.
                long currentTimeMillis = System.currentTimeMillis();
                long span = currentTimeMillis - mTimeMillis;
                if (span > 60) {
                    mTimeMillis = currentTimeMillis;
                    return false;
                }
                return true;
            }

            @Override
            public void onProgress(ProgressEvent progress) {
                // Dropped callbacks reach neither the listener nor the log.
                if (isShieldInvalidData()) {
                    return;
                }
                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onProgress(progress.progress);
                }
                LogUtils.e("已下载：" + progress.progress + "%");
            }

            @Override
            public void onSucceed(File file) {
                LogUtils.e("下载成功");

                // A success callback without a file on disk is treated as ZIP_NO_EXIST, and both
                // listeners hear about it.
                String filePath = file.getAbsolutePath();
                boolean fileExist = FileUtils.isFileExist(filePath);
                if (!fileExist) {
                    if (mDownloadProgressListener != null) {
                        mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                    }
                    if (mWatcher != null) {
                        File tempFile = TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath);
                        mWatcher.onComplete(tempFile, mCurrentHtmlVersion, BridgeOffLineStatus.ZIP_NO_EXIST);
                    }
                    WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "other",
                            BridgeOffLineStatus.ZIP_NO_EXIST.getStatus(), BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                    LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                    LogUtils.e("检测完成");
                    return;
                }

                LogUtils.e("开始校验MD5值...");
                // A mismatched file is deleted so that the next check downloads it again instead
                // of reusing it.
                if (!isMD5Match(file.getAbsolutePath(), String.valueOf(md5))) {
                    FileUtils.deleteFile(file.getAbsolutePath());
                    if (mDownloadProgressListener != null) {
                        mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                    }
                    // md5值校验失败
                    if (mWatcher != null) {
                        File tempFile = TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath);
                        mWatcher.onComplete(tempFile, mCurrentHtmlVersion, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                    }
                    WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "checksum",
                            BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getStatus(), BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage());
                    LogUtils.e("非常抱歉，MD5值校验不通过");
                    LogUtils.e("检测完成");
                    return;
                }

                LogUtils.e("非常棒，MD5值校验通过");

                LogUtils.e("最新下载包路径：file://" + file.getAbsolutePath());

                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onSuccess(file);
                }
                // Reports the size in kilobytes (bytes / 1024; for example, 1536 bytes give 1.5)
                // formatted with scale 2.
                long fileSize = FileUtils.getFileSize(file.getAbsolutePath());
                WebkitSharp.maiaFAppDownload(mBridgeLocalOfflineModel.getAppKey(),
                        StringUtils.getFormatScaleDecimal(fileSize / 1024.0F, 2));
                // Hands the verified zip to the AsyncTask for unpacking; the watcher is notified
                // later, from onPostExecute.
                runTask(file);
            }

            @Override
            public void onComplete() {
                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onComplete();
                }
            }

            // The partial zip is removed so that a later check starts clean; the current page is
            // returned with DOWNLOAD_REQUEST_FAIL.
            @Override
            public void onFailed(Exception error) {
                // 清除异常文件
                if (FileUtils.isFileExist(mNewVersionZipPath)) {
                    FileUtils.deleteFile(mNewVersionZipPath);
                }
                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onFail(error);
                }
                if (mWatcher != null) {
                    File file = TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath);
                    mWatcher.onComplete(file, mCurrentHtmlVersion, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                }
                WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), "download",
                        BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL.getStatus(),
                        BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL.getMessage() + error.getMessage());
                LogUtils.e("下载失败：" + error.getMessage());
                LogUtils.e("检测完成");
            }
        }, HttpOpt.createUnbind(false));
    }

    /**
     * Set this before startTask so that the download callbacks can reach the listener; it returns
     * this, so calls can be chained.
     */
    public BridgeOffLineProvider setDownloadProgressListener(@Nullable DownloadProgressListener downloadProgressListener) {
        mDownloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * 开始任务 ==》 权限申请 ==》 成功 ==》 检测网络 ==》 请求检测版本更新 ==》 下载文件 ==》 解压 ==》 {@link #onPostExecute}
     *
     * @param watcher 离线包检测监听
     */
    public void startTask(@NonNull LoadWatcher watcher) {
        // The watcher is stored first because every later path, including the permission callback,
        // reports through mWatcher.
        mWatcher = watcher;
        watcher.onStart();
        LogUtils.e("开始检测...");
        // A null or invalid model stops the task at once with PARAM_URI_ERROR, before any
        // permission or network work.
        if (mBridgeLocalOfflineModel == null || !mBridgeLocalOfflineModel.isValidData()) {
            mWatcher.onComplete(null, null, BridgeOffLineStatus.PARAM_URI_ERROR);
            LogUtils.e("参数LocalOfflineUri不合法");
            return;
        }
        // 动态权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before M the permissions are granted at install time, so only M and later check them
            // at runtime.
            boolean checkPermissionAllGranted = PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(),
                    PERMISSIONS);
            if (!checkPermissionAllGranted) {
                runTaskAfterRequestPermission();
            } else {
                runTask();
            }
        } else {
            runTask();
        }
    }

    /**
     * Starts the background unpack on the thread pool; if the task was already executed,
     * executeOnExecutor throws, and the watcher gets UNKNOWN_EXCEPTION with the current page.
     */
    private void runTask(File file) {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } catch (Exception e) {
            if (mWatcher != null) {
                mWatcher.onComplete(TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath), mCurrentHtmlVersion, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            }
            LogUtils.e("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
            LogUtils.e("检测完成 ");
        }
    }

    /**
     * Runs on a worker thread and returns either a BridgeOffLineStatus on failure or the new entry
     * File on success; onPostExecute tells the two apart by type.
     */
    @Override
    public Object doInBackground(File... files) {
        // 判断要解压的文件是否存在
        if (files == null || files.length <= 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        boolean isBelongZipFile = false;
        // 判断命中当前所需要解压的zip文件
        for (File file : files) {
            if (file == null) {
                continue;
            }
            // Only the zip for the version just checked is accepted; any other file gives
            // ZIP_NO_EXIST.
            if (TextUtils.equals(file.getAbsolutePath(), mNewVersionZipPath)) {
                isBelongZipFile = true;
                break;
            }
        }

        if (!isBelongZipFile) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        LogUtils.e("正在检查手机剩余空间...");
        // The zip size is compared with free space as a rough guard: a 5 MB zip with 5 MB free
        // already fails, because the check uses >=.
        long sdFreeSize = getSDFreeSize();
        long fileSize = FileUtils.getFileSize(mNewVersionZipPath);
        if (fileSize >= sdFreeSize) {
            // 存储空间不足
            LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + fileSize / 1024 + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }
        LogUtils.e("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + fileSize / 1024 + "kb, 内存充足");
        LogUtils.e("开始解压...");
        // Tries UTF-8 entry names first; on failure the partial output is cleared and GBK is
        // tried.
        boolean unZipFolder = FileUtils.unZipFolder(mNewVersionZipPath, mNewVersionUnzipDirectory, "UTF-8");
        if (!unZipFolder) {
            if (FileUtils.isFolderExist(mNewVersionUnzipDirectory)) {
                FileUtils.deleteDir(mNewVersionUnzipDirectory);
            }
            unZipFolder = FileUtils.unZipFolder(mNewVersionZipPath, mNewVersionUnzipDirectory, "GBK");
        }

        // When both attempts fail, the zip and unzip folders of this version are deleted, so the
        // next check downloads again.
        if (!unZipFolder) {
            LogUtils.e("非常遗憾，解压失败");
            if (FileUtils.isFolderExist(mNewVersionZipDirectory)) {
                FileUtils.deleteDir(mNewVersionZipDirectory);
                LogUtils.e("删除 file://" + mNewVersionZipDirectory);
            }
            if (FileUtils.isFolderExist(mNewVersionUnzipDirectory)) {
                FileUtils.deleteDir(mNewVersionUnzipDirectory);
                LogUtils.e("删除 file://" + mNewVersionUnzipDirectory);
            }
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }
        // The zip folder is deleted once unpacking succeeds; the returned page is the new unzip
        // folder plus the entry file path.
        LogUtils.e("非常棒，解压成功，" + mBridgeLocalOfflineModel.getFilePath() + "可以正常使用喔!");
        // 清除下载文件
        if (FileUtils.isFolderExist(mNewVersionZipDirectory)) {
            FileUtils.deleteDir(mNewVersionZipDirectory);
            LogUtils.e("删除已下载的zip文件所在目录, file://" + mNewVersionZipDirectory);
        }

        return new File(mNewVersionUnzipDirectory + mBridgeLocalOfflineModel.getFilePath());
    }

    /**
     * Runs on the main thread with the result of doInBackground.
     */
    @Override
    public void onPostExecute(Object object) {
        super.onPostExecute(object);

        if (object instanceof BridgeOffLineStatus) {
            BridgeOffLineStatus status = (BridgeOffLineStatus) object;

            String event = "";
            // Only the three statuses doInBackground can return are mapped to analytics events,
            // and any other status skips the report.
            switch (status) {
                case ZIP_DECOMPRESSION_FAIL:
                    event = "unzip";
                    break;
                case MEMORY_NO_ENOUGH:
                    event = "disk";
                    break;
                case ZIP_NO_EXIST:
                    event = "other";
                    break;
            }
            if (!TextUtils.isEmpty(event)) {
                WebkitSharp.maiaFAppUpFail(mBridgeLocalOfflineModel.getAppKey(), event, status.getStatus(), status.getMessage());
            }

            // On failure the watcher falls back to the current page and version.
            mWatcher.onComplete(TextUtils.isEmpty(mCurrentHtmlPath) ? null : new File(mCurrentHtmlPath), mCurrentHtmlVersion, status);
        }

        if (object instanceof File) {
            WebkitSharp.maiaFAppUpSuccess(mBridgeLocalOfflineModel.getAppKey());
            // Only the staged version is advanced here; updateHtmlVersion commits it and removes
            // the other folders.
            BridgeOffLineCache.saveTempHtmlVersion(mBridgeLocalOfflineModel.getAppKey(), mNewHtmlVersionCode);
            mWatcher.onComplete(((File) object), mNewHtmlVersionCode, BridgeOffLineStatus.UPDATED);
        }
        LogUtils.e("检测完成");
    }

    /**
     * 离线包检测监听
     */
    public interface LoadWatcher {
        /**
         * 准备检测
         */
        void onStart();

        /**
         * 检测完成
         */
        void onComplete(@Nullable final File file, String version, BridgeOffLineStatus status);
    }

    /**
     * 下载监听
     */
    public interface DownloadProgressListener {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载进度
         *
         * @param progress 0 - 100
         */
        void onProgress(int progress);

        /**
         * 下载成功
         */
        void onSuccess(File result);

        /**
         * 下载失败
         */
        void onFail(Exception e);

        /**
         * 下载完成
         */
        void onComplete();
    }

    /**
     * 更新版本文件, 将当前版本设置为离线包最新版本
     */
    public static void updateHtmlVersion(@NonNull String localOfflineUri) {
        // An unparseable URI makes this a no-op.
        BridgeLocalOfflineModel bridgeLocalOfflineModel = BridgeLocalOfflineModel.parse(localOfflineUri);
        if (bridgeLocalOfflineModel == null) {
            // 参数错误
            return;
        }

        // The staged version, default "0", becomes the saved version.
        String tempHtmlVersion = BridgeOffLineCache.getTempHtmlVersion(bridgeLocalOfflineModel.getAppKey(), String.valueOf(0));

        // 持久化版本更新
        BridgeOffLineCache.saveHtmlVersion(bridgeLocalOfflineModel.getAppKey(), tempHtmlVersion);

        // 权限不足不进行删除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permissions the old folders are kept, but the version is saved
            // anyway.
            boolean checkPermissionAllGranted = PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(),
                    PERMISSIONS);
            if (!checkPermissionAllGranted) {
                // 无权限
                return;
            }
        }

        // Folder deletion runs on a new thread so that the caller is not blocked by recursive
        // deletes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 删除其他版本文件夹
                deleteVersionDirectory(bridgeLocalOfflineModel.getAppKey(), tempHtmlVersion);
            }
        }).start();
    }
}
