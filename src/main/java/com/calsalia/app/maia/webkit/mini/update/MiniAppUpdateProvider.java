/*
 * Checks a remote service for a newer offline package of one mini app, downloads the zip when
 * needed, checks its MD5 and unpacks it into a per-version directory on a worker thread. Control
 * runs from startTask through the storage-permission check to runTask(), which settles the local
 * temp version, then to startCheckUpdate, which posts a signed request. On a new version it either
 * reuses a matching zip already on disk or downloads one, then runTask(File) executes the
 * AsyncTask, whose doInBackground checks free space and unzips, and onPostExecute records the new
 * temp version. The steps share state through the m-prefixed fields, each filled in before the
 * next step reads it. syncData later promotes the temp version to the current one and prunes other
 * version directories.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.common.http.ProgressEvent;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.NetUtils;
import com.calsalia.app.maia.base.util.PermissionUtils;
import com.calsalia.app.maia.base.util.StringUtils;
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppCheckVersionModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 检测小程序离线包更新, 下载新版本zip包并解压到对应版本目录
 */
public class MiniAppUpdateProvider extends AsyncTask<File, Void, Object> {

    /**
     * 读取手机存储权限
     */
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * 加密算法
     */
    public static final String KEY_ALGORITHM = "AES";

    /**
     * 加密模式及填充方式
     */
    public static final String KEY_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 密钥
     */
    public static final String KEY_SECRET = "YOUR_AES_SECRET_KEY";

    /**
     * 回调监听
     */
    public LoadWatcher mWatcher;

    /**
     * 下载进度监听
     */
    public DownloadProgressListener mDownloadProgressListener;

    /**
     * 本地最新版本的version
     */
    public String mLocalNewestVersionCode;

    /**
     * 本地最新版本文件地址
     */
    public String mLocalNewestVersionFilePath;

    /**
     * 网络最新版本的version
     */
    public String mNetworkNewestVersionCode;

    /**
     * 网络最新版本的zip包地址，即：zip包存在的目录
     */
    public String mNetworkNewestZipDirectory;

    /**
     * 网络最新版本的zip文件路径
     */
    public String mNetworkNewestZipFilePath;

    /**
     * 网络最新版本的下载地址
     */
    public String mNetworkNewestDownLoadUrl;

    /**
     * 网络最新版本zip包的解压密码（AES加密后的值）
     */
    public String mNetworkNewestValidator;

    /**
     * 网络最新版本的解压目录
     */
    public String mNetworkNewestUnzipDirectory;

    /**
     * 网络最新版本小程序的名称
     */
    public String mNetworkNewestMiniAppName;

    /**
     * 网络最新版本小程序的图标
     */
    public String mNetworkNewestMiniAppIcon;

    /**
     * 弱引用页面实例
     */
    public WeakReference<FragmentActivity> mActivityWeakReference;

    /**
     * 小程序app ID
     */
    public String mMiniAppKey;

    /**
     * 上次回调下载进度的时间
     */
    public long mTimeMillis;

    /**
     * 构造器
     *
     * @param activity   当前页面实例
     * @param miniAppKey 小程序app ID
     */
    public MiniAppUpdateProvider(FragmentActivity activity, String miniAppKey) {
        // A weak reference lets a pending check hold the activity without keeping it alive;
        // getRxPermissions returns null once it has been collected or destroyed.
        mActivityWeakReference = new WeakReference<>(activity);
        mMiniAppKey = miniAppKey;
    }

    /**
     * Returns a new instance on every call, which matters because the AsyncTask part of an
     * instance can be executed only once.
     */
    public static MiniAppUpdateProvider get(FragmentActivity activity, String miniAppKey) {
        return new MiniAppUpdateProvider(activity, miniAppKey);
    }

    /**
     * Returns this so the listener can be chained before startTask; it may stay null, and every
     * use checks for that.
     */
    public MiniAppUpdateProvider setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.mDownloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * 开始检测更新的流程
     */
    public void startTask(@NonNull LoadWatcher loadWatcher) {
        // The watcher is stored before any check so that each exit path below, and the
        // asynchronous callbacks later, can report through it.
        mWatcher = loadWatcher;
        mWatcher.onStart();
        LogUtils.e("开始检测...");

        // An empty app key ends the check at once with no local file and no version code.
        if (TextUtils.isEmpty(mMiniAppKey)) {
            mWatcher.onComplete(null, null, BridgeOffLineStatus.PARAM_APP_KEY_ERROR);
            LogUtils.e("参数LocalOfflineUri不合法");
            return;
        }

        // Getting RxPermissions also serves as a liveness check: a null result means the activity
        // is gone, so the check ends with ACTIVITY_HAS_DESTROY.
        RxPermissions rxPermission = getRxPermissions();
        if (null == rxPermission) {
            mWatcher.onComplete(null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }

        // 沙盒目录无需申请存储权限
        if (DirectoryTypeOfUpdate.getRootFileType() != RootFileType.SANDBOX && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The runtime request is made only on API 23 and above when the storage root is not
            // the sandbox; if both permissions are already granted, control falls through to
            // runTask directly.
            if (!PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
                // The request answers asynchronously, so runTask or NO_PERMISSIONS comes later
                // from the subscriber; the return after it keeps runTask from also running now.
                rxPermission.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            runTask();
                        } else {
                            mWatcher.onComplete(null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                            LogUtils.e("未申请权限");
                            LogUtils.e("检测完成");
                        }
                    }
                });
                return;
            }
        }

        runTask();
    }

    /**
     * 运行任务
     */
    private void runTask() {
        // Reads the temp version code, defaulting to "0", and builds its package path as <offline
        // root>/<code>/dist.
        mLocalNewestVersionCode = MiniAppCache.getTempVersionCode(mMiniAppKey, String.valueOf(0));
        mLocalNewestVersionFilePath = getTargetVersionRootFilePath(mLocalNewestVersionCode, DirectoryTypeOfUpdate.OFFLINE) + File.separator + "dist";
        // If that dist folder is missing or the stored temp type is not 0, the local package is
        // treated as absent: empty path and version "0", which later callbacks turn into a null
        // file.
        if (!FileUtils.isFolderExist(mLocalNewestVersionFilePath) || MiniAppCache.getTempVersionType(mMiniAppKey, 0) != 0) {
            mLocalNewestVersionFilePath = "";
            mLocalNewestVersionCode = String.valueOf(0);
        }
        // Writes the normalized values back, so the versionCode sent in the check request matches
        // what this instance reports as local.
        MiniAppCache.saveTempVersionCode(mMiniAppKey, mLocalNewestVersionCode);
        MiniAppCache.saveTempVersionType(mMiniAppKey, 0);
        startCheckUpdate();
    }

    /**
     * 开始检测更新
     */
    private void startCheckUpdate() {
        MiniAppStatistics.miniAppUpdateCheck(mMiniAppKey, mLocalNewestVersionCode);
        // Without a network the check stops here, returning the local package (or null) with
        // NET_NO_CONNECT so the caller can still open what is on disk.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e( "网络未连接");
            LogUtils.e( "检测完成");
            if (null != mWatcher) {
                mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                        mLocalNewestVersionCode, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            return;
        }

        // 请求框架的header信息
        Map<String, Object> headers = CommonUtils.commonModuleParamsMap("3.1.4.1");
        // The app key goes in both the headers and the body; the API key header is added only when
        // one is configured.
        headers.put("maiaAppKey", mMiniAppKey);
        String apiKey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            headers.put("X-Gaia-Api-Key", apiKey);
        }

        // 请求网络的body参数
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", mMiniAppKey);
        params.put("miniAppVersion", MiniAppBaseConfig.getMiniAppVersion());
        params.put("timestamp", System.currentTimeMillis());
        // A cached version code that does not parse as an int is sent as 0.
        params.put("versionCode", StringUtils.str2Int(MiniAppCache.getTempVersionCode(mMiniAppKey, String.valueOf(0)), 0));
        params.put("sign", createSign(params));

        RouteProvider.getInstance().getService(HttpService.class).post(
            MiniAppRequestType.get().getCheckVersionUpdateUri(), headers, params,
            new HttpResponse<MiniAppCheckVersionModel>() {
                @Override
                public void onSucceed(MiniAppCheckVersionModel entity) {
                    // A null parsed response is treated as bad data; every failure branch keeps
                    // the local package and version for the callback.
                    if (null == entity) {
                        onComplete(
                            mLocalNewestVersionFilePath, mLocalNewestVersionCode,
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR
                        );
                        MiniAppStatistics.miniAppUpdateCheckFail(
                            mMiniAppKey, "parse", mLocalNewestVersionCode
                        );
                        return;
                    }

                    // A non-zero service code is reported with the server's message attached to
                    // the status and logged to statistics with code and message.
                    if (0 != entity.getCode()) {
                        onComplete(
                            mLocalNewestVersionFilePath, mLocalNewestVersionCode,
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR.setMessage(entity.getMsg())
                        );

                        MiniAppStatistics.miniAppUpdateCheckFail(
                            mMiniAppKey, "NotExsit-" + entity.getCode() + ":" + entity.getMsg(),
                            mLocalNewestVersionCode
                        );
                        return;
                    }

                    MiniAppCheckVersionModel.MiniAppCheckVersionDataModel model = entity.getData();
                    if (null == model) {
                        onComplete(
                            mLocalNewestVersionFilePath, mLocalNewestVersionCode,
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR
                        );
                        MiniAppStatistics.miniAppUpdateCheckFail(
                            mMiniAppKey, "parse", mLocalNewestVersionCode
                        );
                        return;
                    }

                    // The network version, name and icon are captured before onLoadResources so
                    // the watcher receives them even when no update follows.
                    int versionCode = model.getVersionCode();
                    mNetworkNewestMiniAppName = model.getName();
                    mNetworkNewestMiniAppIcon = model.getIcon();
                    mNetworkNewestVersionCode = String.valueOf(versionCode);

                    MiniAppStatistics.setMiniAppNewVersion(mMiniAppKey, mNetworkNewestVersionCode);
                    if (null != mWatcher) {
                        // The haveNewVersion flag is passed through unchanged; the watcher sees it
                        // before this method decides between keeping and downloading.
                        mWatcher.onLoadResources(model.getHaveNewVersion(), mNetworkNewestMiniAppName, mNetworkNewestMiniAppIcon);
                    }

                    // A flag of 0 means the local package stays in use: the check completes with
                    // KEEP and the local version is recorded as current in statistics.
                    if (model.getHaveNewVersion() == 0) {
                        onComplete(mLocalNewestVersionFilePath, mLocalNewestVersionCode, BridgeOffLineStatus.KEEP);
                        MiniAppStatistics.setMiniAppNowVersion(mMiniAppKey, mLocalNewestVersionCode);
                        MiniAppStatistics.miniAppUpdateCheckSucc(
                            mMiniAppKey, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey),
                            MiniAppStatistics.getMiniAppNewVersion(mMiniAppKey)
                        );
                        return;
                    }

                    String url = model.getUrl();
                    String validator = model.getCheckSum();
                    // A negative version, or a missing URL or checksum, cannot be downloaded and
                    // checked, so it is reported as a data error.
                    if (versionCode < 0 || TextUtils.isEmpty(url) || TextUtils.isEmpty(validator)) {
                        onComplete(
                            mLocalNewestVersionFilePath, mLocalNewestVersionCode,
                            BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR
                        );
                        MiniAppStatistics.miniAppUpdateCheckFail(
                            mMiniAppKey, "parse:", mLocalNewestVersionCode
                        );
                        return;
                    }

                    MiniAppStatistics.miniAppUpdateCheckSucc(
                        mMiniAppKey, MiniAppStatistics.getMiniAppOldVersion(mMiniAppKey),
                        MiniAppStatistics.getMiniAppNewVersion(mMiniAppKey)
                    );

                    mNetworkNewestDownLoadUrl = url;
                    // The encrypted unzip password comes from getValidator, while the MD5 compared
                    // against the zip is the getCheckSum value held in validator.
                    mNetworkNewestValidator = model.getValidator();
                    mNetworkNewestUnzipDirectory = getTargetVersionRootFilePath(mNetworkNewestVersionCode, DirectoryTypeOfUpdate.OFFLINE);
                    mNetworkNewestZipDirectory = getTargetVersionRootFilePath(mNetworkNewestVersionCode, DirectoryTypeOfUpdate.ZIP);
                    mNetworkNewestZipFilePath = mNetworkNewestZipDirectory + File.separator + getZipFileName();
                    // Clears any earlier extraction of the same version so files from a partial
                    // unzip cannot mix with the new package.
                    FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                    // A zip already on disk whose MD5 matches the checksum skips the download and
                    // goes straight to unzipping.
                    if (FileUtils.isFileExist(mNetworkNewestZipFilePath)) {
                        if (isMD5Match(mNetworkNewestZipFilePath, validator)) {
                            runTask(new File(mNetworkNewestZipFilePath));
                            LogUtils.e("file://" + mNetworkNewestZipFilePath + "已下载过, 无需重新下载...");
                            return;
                        }
                    }

                    // An absent or mismatched zip is removed before downloading to the same path.
                    FileUtils.deleteFile(mNetworkNewestZipFilePath);
                    startZipPackageDownLoad(validator);
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed request keeps the local package and reports
                    // CHECK_UPDATE_REQUEST_FAIL with the exception message logged to statistics.
                    onComplete(
                        mLocalNewestVersionFilePath, mLocalNewestVersionCode,
                        BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL
                    );
                    MiniAppStatistics.miniAppUpdateCheckFail(
                        mMiniAppKey, "server:" + e.getMessage(),
                        mLocalNewestVersionCode
                    );
                    LogUtils.e(e);
                }

                // Shared exit for the check callbacks: an empty path becomes a null file, and the
                // status message is logged.
                private void onComplete(String localNewestVersionFilePath, String localNewestVersionCode, BridgeOffLineStatus status) {
                    if (null != mWatcher) {
                        mWatcher.onComplete(
                            TextUtils.isEmpty(localNewestVersionFilePath)
                                ? null
                                : new File(localNewestVersionFilePath),
                            localNewestVersionCode, status
                        );
                    }
                    LogUtils.d(status.getMessage());
                    LogUtils.d("检测完成");
                }
            },
            HttpOpt.createUnbind(false)
        );

    }

    /**
     * 创建sign
     *
     * @param map
     * @return
     */
    private String createSign(Map<String, Object> map) {
        // Copies the parameters so the secret key enters only the signature string and not the
        // posted body.
        Map<String, Object> paramMap = new LinkedHashMap<>(map);
        paramMap.put("secretKey", "YOUR_SIGN_SECRET_KEY");
        StringBuilder reqSign = new StringBuilder();

        Iterator iter = paramMap.entrySet().iterator();
        // Builds key=value pairs joined by '&' in map order, e.g.
        // appId=a&miniAppVersion=v&timestamp=t&versionCode=3&secretKey=<key>.
        while (iter.hasNext()) {
            Map.Entry<String, Object> item = (Map.Entry) iter.next();
            reqSign.append(item.getKey()).append("=").append(item.getValue()).append("&");
        }
        // Drops the trailing '&'; the secretKey entry guarantees at least one pair, so the builder
        // is never empty here.
        String reqSignStr = reqSign.substring(0, reqSign.length() - 1);
        // The signature is the MD5 of that string in upper case, so the server must rebuild the
        // same order and values.
        return DigestUtils.md5(reqSignStr).toUpperCase();
    }

    /**
     * 创建ZIP文件的名称
     *
     * @return
     */
    private String getZipFileName() {
        // The zip name is the last segment of the URL path, with any query ignored; a path
        // "/pkg/app_12.zip" gives "app_12.zip", and no URL or an empty name gives "dist.ma".
        String fileName = "dist.ma";
        if (!TextUtils.isEmpty(mNetworkNewestDownLoadUrl)) {
            String path = Uri.parse(mNetworkNewestDownLoadUrl).getPath();
            if (!TextUtils.isEmpty(path)) {
                fileName = new File(path).getName();
            }
        }
        return TextUtils.isEmpty(fileName) ? "dist.ma" : fileName;
    }

    /**
     * 开始下载zip包
     */
    private void startZipPackageDownLoad(final String fileCheckSum) {
        // The network is checked again because the download may start after the reused-zip branch
        // was skipped.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (null != mWatcher) {
                mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                        mLocalNewestVersionCode, BridgeOffLineStatus.NET_NO_CONNECT);
                MiniAppStatistics.miniAppUpdateCheckFail(mMiniAppKey, "network", mLocalNewestVersionCode);
            }
            return;
        }

        // Downloads straight into the version's zip path; the result arrives through the callbacks
        // below.
        RouteProvider.getInstance().getService(HttpService.class).download(
            mNetworkNewestDownLoadUrl, new File(mNetworkNewestZipFilePath), new HttpResponse<File>() {
                @Override
                public void onStart(Disposable disposable) {
                    if (null != mDownloadProgressListener) {
                        mDownloadProgressListener.onStart();
                    }
                    // Records the download start with both the new and the local version.
                    MiniAppStatistics.miniAppDownloadStart(mMiniAppKey, mNetworkNewestVersionCode, mLocalNewestVersionCode);
                    LogUtils.e("发现了新版本zip包，开始下载...：");
                }

                @Override
                public void onProgress(ProgressEvent progressEvent) {
                    // Throttles progress events so the listener is not called on every chunk.
                    if (isShieldInvalidData()) return;

                    if (null != mDownloadProgressListener) {
                        mDownloadProgressListener.onProgress(progressEvent.progress);
                    }
                    LogUtils.e("已下载：" + progressEvent.progress + "%");
                }

                // Lets an event through only when more than 60 ms have passed since the last one
                // that passed; mTimeMillis starts at 0, so the first passes. Events at 1000, 1030
                // and 1070 ms: the first passes, the second is dropped (30 ms) and the third
                // passes (70 ms). A final 100 event arriving within 60 ms is dropped the same way.
                private boolean isShieldInvalidData() {
                    long timeOffset = 60;
                    long timeMillis = System.currentTimeMillis();
                    if ((timeMillis - mTimeMillis) > timeOffset) {
                        mTimeMillis = timeMillis;
                        return false;
                    }
                    return true;
                }

                @Override
                public void onSucceed(File entity) {
                    LogUtils.e("下载成功");
                    // The download callback may report success without a file on disk; that is
                    // reported as ZIP_NO_EXIST to both listeners.
                    if (!FileUtils.isFileExist(entity.getAbsolutePath())) {
                        if (null != mDownloadProgressListener) {
                            mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                        }
                        if (null != mWatcher) {
                            mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                                    mLocalNewestVersionCode, BridgeOffLineStatus.ZIP_NO_EXIST);
                        }
                        MiniAppStatistics.miniAppDownloadFail(mMiniAppKey, "zip文件\uf967存在", mLocalNewestVersionCode, mNetworkNewestVersionCode);
                        LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                        LogUtils.e("检测完成");
                        return;
                    }

                    // The size is computed only for the success statistics record.
                    String size = FileUtils.getFileSize(entity);
                    MiniAppStatistics.miniAppDownloadSucc(mMiniAppKey, size, mLocalNewestVersionCode, mNetworkNewestVersionCode);
                    LogUtils.e("开始校验MD5值...");
                    // On an MD5 mismatch the zip is deleted so the next check downloads it again
                    // instead of reusing a bad file.
                    if (!isMD5Match(entity.getAbsolutePath(), String.valueOf(fileCheckSum))) {
                        FileUtils.deleteFile(entity.getAbsolutePath());
                        if (null != mDownloadProgressListener) {
                            mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                        }
                        if (null != mWatcher) {
                            mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                                    mLocalNewestVersionCode, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                        }
                        MiniAppStatistics.miniAppInstallFail(mMiniAppKey, "MD5值校验不通过", mLocalNewestVersionCode, mNetworkNewestVersionCode);
                        LogUtils.e("非常抱歉，MD5值校验不通过");
                        LogUtils.e("检测完成");
                        return;
                    }

                    LogUtils.e("非常棒，MD5值校验通过");
                    LogUtils.e("最新下载包路径：file://" + entity.getAbsolutePath());
                    if (null != mDownloadProgressListener) {
                        mDownloadProgressListener.onSuccess(entity);
                    }
                    // Only a verified zip reaches the AsyncTask; the watcher's final callback then
                    // comes from onPostExecute.
                    runTask(entity);
                }

                @Override
                public void onFailed(Exception e) {
                    // A partial zip left by a failed download is removed so the reuse check cannot
                    // pick it up later.
                    if (FileUtils.isFileExist(mNetworkNewestZipFilePath)) {
                        FileUtils.deleteFile(mNetworkNewestZipFilePath);
                    }
                    if (null != mDownloadProgressListener) {
                        mDownloadProgressListener.onFail(e);
                    }
                    if (null != mWatcher) {
                        mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                                mLocalNewestVersionCode, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                    }
                    MiniAppStatistics.miniAppDownloadFail(mMiniAppKey, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL + e.getMessage(), mLocalNewestVersionCode, mNetworkNewestVersionCode);
                    LogUtils.e("下载失败：" + e.getMessage());
                    LogUtils.e("检测完成");
                }

                @Override
                public void onComplete() {
                    // Called after the download ends whether it succeeded or failed.
                    if (null != mDownloadProgressListener) {
                        mDownloadProgressListener.onComplete();
                    }
                }
            }, HttpOpt.createUnbind(false));
    }

    /**
     * 运行任务
     *
     * @param zipFile 下载的zip包
     */
    private void runTask(final File zipFile) {
        try {
            // Runs doInBackground on the shared thread pool; executing an instance a second time
            // throws, which is caught and reported as UNKNOWN_EXCEPTION with the local package.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile);
        } catch (Exception e) {
            if (null != mWatcher) {
                mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                        mLocalNewestVersionCode, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            }
            LogUtils.e("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
            LogUtils.e("检测完成 ");
        }
    }

    /**
     * 获取rxPermissions
     */
    private RxPermissions getRxPermissions() {
        // Any of these null results makes startTask stop with ACTIVITY_HAS_DESTROY.
        if (null == mActivityWeakReference) {
            return null;
        }

        FragmentActivity activity = mActivityWeakReference.get();
        if (null == activity) {
            return null;
        }
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }
        return new RxPermissions(activity);
    }

    @Override
    public Object doInBackground(File... files) {
        // Proceeds only if one of the passed files is exactly the expected zip path; a missing or
        // different file yields ZIP_NO_EXIST.
        boolean isAllowTask = false;
        if (null != files && files.length > 0) {
            for (File zip : files) {
                if (null == zip) {
                    continue;
                }
                if (TextUtils.equals(zip.getAbsolutePath(), mNetworkNewestZipFilePath)) {
                    isAllowTask = true;
                    break;
                }
            }
        }

        if (!isAllowTask) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }

        LogUtils.e("正在检查手机剩余空间...");
        // The zip's own size stands in for the space needed; if it is not smaller than the free
        // bytes on the storage root, the task stops with MEMORY_NO_ENOUGH.
        long zipRequestFreeMemory = FileUtils.getFileSize(mNetworkNewestZipFilePath);
        long sdFreeSize = getSDFreeSize();
        if (zipRequestFreeMemory >= sdFreeSize) {
            LogUtils.e("手机剩余空间：" + (sdFreeSize / 1024) + "kb, zip占用空间: " + (zipRequestFreeMemory / 1024) + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }

        LogUtils.e("手机剩余空间：" + (sdFreeSize / 1024) + "kb, zip占用空间: " + (zipRequestFreeMemory / 1024) + "kb, 内存充足");
        LogUtils.e("开始解压...");
        // The first attempt reads entry names as UTF-8, using the decrypted validator as the
        // archive password.
        boolean unzip = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "UTF-8", decrypt(mNetworkNewestValidator));
        if (!unzip) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
        }

        // If UTF-8 fails, the partial output is cleared and the archive is read again with GBK
        // entry names.
        if (!unzip) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
            unzip = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "GBK", decrypt(mNetworkNewestValidator));
        }

        if (!unzip) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
        }

        // When both encodings fail, the zip directory and the partial output are removed so the
        // next check starts with a fresh download.
        if (!unzip) {
            LogUtils.e("非常遗憾，解压失败");
            if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestZipDirectory);
                LogUtils.e("删除 file://" + mNetworkNewestZipDirectory);
            }

            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                LogUtils.e("删除 file://" + mNetworkNewestUnzipDirectory);
            }
            MiniAppStatistics.miniAppInstallFail(mMiniAppKey, "解压失败", mLocalNewestVersionCode, mNetworkNewestVersionCode);
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }

        // On success the zip directory is removed; the install-success statistic is recorded only
        // when that directory existed.
        LogUtils.e("非常棒，解压成功，" + mNetworkNewestUnzipDirectory + File.separator + "dist" + "可以正常使用喔!");
        if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
            FileUtils.deleteDir(mNetworkNewestZipDirectory);
            MiniAppStatistics.miniAppInstallSuccess(mMiniAppKey, mLocalNewestVersionCode, mNetworkNewestVersionCode);
            LogUtils.e("删除已下载的zip文件所在目录, file://" + mNetworkNewestZipDirectory);
        }
        // The result is the dist folder inside the new version directory, the same layout
        // runTask() checks for locally.
        return new File(mNetworkNewestUnzipDirectory + File.separator + "dist");
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A status result reports failure together with the local package, so the caller can keep
        // using it.
        if (o instanceof BridgeOffLineStatus) {
            mWatcher.onComplete(TextUtils.isEmpty(mLocalNewestVersionFilePath) ? null : new File(mLocalNewestVersionFilePath),
                    mLocalNewestVersionCode, (BridgeOffLineStatus) o);
        }
        if (o instanceof File) {
            // A File result becomes the new temp version with type 0; the current version changes
            // only when syncData is called.
            MiniAppCache.saveTempVersionCode(mMiniAppKey, mNetworkNewestVersionCode);
            MiniAppCache.saveTempVersionType(mMiniAppKey, 0);

            mWatcher.onComplete((File) o, mNetworkNewestVersionCode, BridgeOffLineStatus.UPDATED);
        }
        LogUtils.e("检测完成");
    }

    /**
     * 获取sdcard的可用空间
     *
     * @return 返回可用空间
     */
    private long getSDFreeSize() {
        // 取得sdcard文件路径
        File path = FileUtils.getRootPath(GlobalConfig.getApplication());
        // A missing storage root counts as zero free bytes.
        if (null == path) return 0;
        // Free space is available blocks times block size in bytes; with 4096-byte blocks and
        // 1,000,000 free blocks that is 4,096,000,000 bytes, which fits because both are held as
        // long.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return freeBlocks * blockSize; // 单位Byte
    }

    /**
     * 获取目标版本的根目录路径
     *
     * @param versionCode        版本号
     * @param directoryTypeOfUpdate 小程序离线包目录
     * @return
     */
    private String getTargetVersionRootFilePath(String versionCode, DirectoryTypeOfUpdate directoryTypeOfUpdate) {
        // An empty version code maps to directory "0", matching the default used elsewhere.
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(0);
        }
        // The version directory sits directly under the mini app's root for the given type.
        return BridgeUtil.getOpenResourcesAbsolutePath(mMiniAppKey, directoryTypeOfUpdate) + File.separator + versionCode;
    }

    /**
     * MD5值校验
     *
     * @param filePath       文件地址
     * @param outerValidator 外部校验值
     * @return
     */
    private boolean isMD5Match(String filePath, String outerValidator) {
        // A missing path or checksum counts as a mismatch, so nothing without a checksum is ever
        // reused or accepted.
        if (TextUtils.isEmpty(filePath)) return false;
        if (TextUtils.isEmpty(outerValidator)) return false;
        // Compares hex digests without regard to case, so an upper-case checksum matches a
        // lower-case digest.
        return TextUtils.equals(DigestUtils.md5(new File(filePath)).toLowerCase(), outerValidator.toLowerCase());
    }

    /**
     * AES密钥解码
     *
     * @param data 需要解码的字符串
     * @return 解码后的字符串, 失败时返回空字符串
     */
    private String decrypt(String data) {
        // The validator is Base64 without line wraps, decrypted with AES/ECB/PKCS5Padding using
        // the UTF-8 bytes of KEY_SECRET as the key; any decoding or cipher failure gives an empty
        // password.
        if (TextUtils.isEmpty(data)) return "";
        try {
            byte[] byteMi = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(KEY_CIPHER_ALGORITHM);
            Key key = new SecretKeySpec(KEY_SECRET.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedData = cipher.doFinal(byteMi);
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 删除无用版本, 只保留当前
     *
     * @param miniAppKey
     * @param versionCode
     */
    public static void deleteVersionDirectory(final String miniAppKey, final String versionCode) {
        // Deletes every file and directory under the offline root whose name differs from
        // versionCode, leaving only that version.
        String offlineFilePath = BridgeUtil.getOpenResourcesAbsolutePath(miniAppKey, DirectoryTypeOfUpdate.OFFLINE);
        if (!FileUtils.isFolderExist(offlineFilePath)) return;
        File dirs = new File(offlineFilePath);
        File[] childs = dirs.listFiles();
        // listFiles returns null when the path cannot be listed, so that case and an empty folder
        // both end here.
        if (null == childs || childs.length <= 0) return;
        for (File child : childs) {
            if (null == child) continue;
            if (TextUtils.equals(child.getName(), versionCode)) continue;
            if (child.isFile()) FileUtils.deleteFile(child.getAbsolutePath());
            if (child.isDirectory()) FileUtils.deleteDir(child.getAbsolutePath());
        }
    }

    /**
     * 把临时版本号同步为当前版本号, 并删除其他版本目录
     *
     * @param miniAppKey
     */
    public static void syncData(final String miniAppKey) {
        // Promotes the temp version from the last check to the current version before pruning.
        final String tempVersionCode = MiniAppCache.getTempVersionCode(miniAppKey, String.valueOf(0));
        MiniAppCache.saveVersionCode(miniAppKey, tempVersionCode);
        MiniAppCache.saveVersionType(miniAppKey, 0);
        // Pruning runs on its own thread so the caller is not blocked by directory deletion; the
        // version codes are already saved by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 清空所有版本后，仅保留当前版本即可
                deleteVersionDirectory(miniAppKey, tempVersionCode);
            }
        }).start();
    }

    /**
     * 更新离线包回掉监听
     */
    public interface LoadWatcher {

        /**
         * 开始检测更新
         */
        void onStart();

        /**
         * 刷新资源
         *
         * @param flag 标识(0:不更新, 1:更新)
         * @param name 名称
         * @param icon 图标
         */
        void onLoadResources(int flag, String name, String icon);

        /**
         * 更新检测完成的回掉
         *
         * @param wwwRootFile  www根目录
         * @param versionCode  版本号
         * @param bridgeStatus 最终状态
         */
        void onComplete(@Nullable File wwwRootFile, @Nullable String versionCode, BridgeOffLineStatus bridgeStatus);
    }

    /**
     * 下载离线包进度监听
     */
    public interface DownloadProgressListener {

        /**
         * 监听下载开始
         */
        void onStart();

        /**
         * 监听下载进度
         *
         * @param progress 0-100
         */
        void onProgress(int progress);

        /**
         * 下载失败
         *
         * @param e 异常
         */
        void onFail(Exception e);

        /**
         * 下载完成
         *
         * @param zipFile zip包
         */
        void onSuccess(File zipFile);

        /**
         * 下载结束,无论成功还是失败
         */
        void onComplete();
    }
}
