/*
 * Checks whether the JS SDK version a mini-app model asks for is already unpacked locally and, if
 * not, downloads its zip, unpacks it off the main thread and reports the folder to a LoadWatcher.
 * startTask validates the download URL and activity and asks for storage permission when needed;
 * runTask then compares the version with the cached version list and the unpacked folder. A miss
 * leads to startDownloadZipPackage, whose success callback executes this object as an AsyncTask.
 * Paths set in runTask and startDownloadZipPackage are fields read later by doInBackground, and
 * most failures fall back to checkLocalResources.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppJsonModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The background result is either the unpacked folder as a File or a BridgeOffLineStatus saying
 * why unpacking stopped; onPostExecute branches on which one it gets.
 */
public class MiniAppLoadJsSdkProvider extends AsyncTask<File, Void, Object> {
    /**
     * Default secondary folder, used for every path built here and substituted when an empty
     * folder is passed.
     */
    public static final String COMMON = "common";

    /**
     * 当前activity
     */
    public WeakReference<FragmentActivity> mActivityWeakReference;

    /**
     * 当前需要检测jsSdk版本实体类
     */
    public MiniAppJsonModel miniAppJsonModel;

    /**
     * jsSdk版本号
     */
    public String mJsSdkVersionCode;

    /**
     * jsSdk所有版本号
     */
    public List<String> mJsSdkVersionCodeList;

    /**
     * 下载的jsSdk zip文件位置
     */
    public String mJsSdkRootZipFilePath;

    /**
     * 此根目录为存放zip文件的目录
     */
    public String mJsSdkRootZipDirectory;

    /**
     * jsSdk解压后的文件目录
     */
    public String mJsSdkRootUnZipFilePath;

    /**
     * 读写外部存储所需权限
     */
    public static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * startTask calls onStart first; the outcome then arrives through onSuccess with the unpacked
     * folder and its version, or through onFailed with a status.
     */
    public interface LoadWatcher {
        void onStart();

        void onSuccess(File result, String version);

        void onFailed(BridgeOffLineStatus industryOffLineStatus);
    }

    public LoadWatcher mWatcher;

    /**
     * Returns a fresh provider on each call; an AsyncTask can be executed only once, so a reused
     * instance would fail at executeOnExecutor.
     */
    public static MiniAppLoadJsSdkProvider get(FragmentActivity activity, MiniAppJsonModel miniAppJsonModel) {
        return new MiniAppLoadJsSdkProvider(activity, miniAppJsonModel);
    }

    public MiniAppLoadJsSdkProvider(FragmentActivity activity, MiniAppJsonModel miniAppJsonModel) {
        this.mActivityWeakReference = new WeakReference<>(activity);
        this.miniAppJsonModel = miniAppJsonModel;
    }

    //检查本地是否已经存在jsSdk，当jsSdk下载或解压出现故障时
    private void checkLocalResources(String message, BridgeOffLineStatus industryOffLineStatus) {
        if (mWatcher == null) {
            LogUtils.d("回调接口为空");
            return;
        }
        if (TextUtils.equals(mJsSdkVersionCode, miniAppJsonModel.getLibVersion())
                && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            LogUtils.d(message);
            mWatcher.onSuccess(new File(mJsSdkRootUnZipFilePath), mJsSdkVersionCode);
            return;
        }
        mWatcher.onFailed(industryOffLineStatus);
    }

    /**
     * Takes BridgeUtil's resource path for the folder and directory type and appends the version,
     * e.g. version "1.2.0" gives a path ending in "/1.2.0"; an empty folder becomes common and an
     * empty version becomes "0".
     */
    private String getJsSdkRootFilePath(String secondaryFolder, String sdkVersion, DirectoryTypeOfUpdate directoryTypeOfUpdate) {
        if (TextUtils.isEmpty(secondaryFolder)) {
            secondaryFolder = COMMON;
        }
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = String.valueOf(0);
        }
        return BridgeUtil.getOpenResourcesAbsolutePath(secondaryFolder, directoryTypeOfUpdate) + File.separator + sdkVersion;
    }

    /**
     * Returns null when the activity has been collected or destroyed, which startTask reports as
     * ACTIVITY_HAS_DESTROY.
     */
    private RxPermissions getRxPermissions() {
        if (mActivityWeakReference == null) {
            return null;
        }
        FragmentActivity activity = mActivityWeakReference.get();
        if (activity == null || ActivityUtils.isActivityDestroyed(activity)) {
            return null;
        }
        return new RxPermissions(activity);
    }

    private void runTask() {
        //1、获取本地缓存的版本号列表
        mJsSdkVersionCodeList = MiniAppCache.getJsSdkVersionCode("");

        //2、存放地址
        mJsSdkRootUnZipFilePath = getJsSdkRootFilePath(COMMON, miniAppJsonModel.getLibVersion(), DirectoryTypeOfUpdate.JSSDK);

        //3、匹配当前版本对应的文件是否存在
        for (String version : mJsSdkVersionCodeList) {
            // mJsSdkVersionCode stays unset when the requested version is absent from the cache,
            // e.g. cached ["1.0","1.1"] against a request for "1.2", so step 4 downloads and later
            // fallbacks in checkLocalResources fail.
            if (version.equals(miniAppJsonModel.getLibVersion())) {
                mJsSdkVersionCode = version;
                break;
            }
        }

        //4、无需更新，jsSdk是否存在
        if (!TextUtils.isEmpty(mJsSdkVersionCode) && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            LogUtils.d("无新JsSdk版本，目前使用版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath);
            mWatcher.onSuccess(new File(mJsSdkRootUnZipFilePath), mJsSdkVersionCode);
            return;
        }

        //5、当前有一个新的jsSdk，需要下载，下载完成后进行解压处理
        startDownloadZipPackage();

    }

    /**
     * 执行解压任务
     */
    private void runUnBindTask(File zipFile) {
        try {
            // Runs doInBackground on the shared thread pool with the downloaded zip as its only
            // argument; a second execute on the same instance throws, which is caught below and
            // sent through the local fallback.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile);
        } catch (Exception e) {
            checkLocalResources("执行解压异常，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath,
                    BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            LogUtils.d("非常抱歉，检测过程出现" + BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage());
        }
    }

    /**
     * 开始下载zip文件包
     */
    private void startDownloadZipPackage() {
        // Without a network the download is skipped and the result depends only on what is already
        // unpacked.
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.d("网络未连接");
            checkLocalResources("网络无连接，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath,
                    BridgeOffLineStatus.NET_NO_CONNECT);
            return;
        }
        // The zip goes in a per-version folder under common plus the JSSDK folder name, using the
        // ZIP directory type, so the whole folder can be deleted after unpacking.
        mJsSdkRootZipDirectory = getJsSdkRootFilePath(COMMON + File.separator
                        + DirectoryTypeOfUpdate.JSSDK.getFileName(),
                miniAppJsonModel.getLibVersion(),
                DirectoryTypeOfUpdate.ZIP);
        mJsSdkRootZipFilePath = mJsSdkRootZipDirectory + File.separator + "sdk.zip";

        RouteProvider.getInstance().getService(HttpService.class).download(miniAppJsonModel.getLibDownloadUrl(),
                new File(mJsSdkRootZipFilePath),
                new HttpResponse<File>() {
                    @Override
                    public void onStart(Disposable disposable) {
                        LogUtils.d("发现了新JsSdk版本，开始下载...：");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Removes whatever the failed download left in the zip folder before
                        // falling back.
                        if (FileUtils.isFileExist(mJsSdkRootZipDirectory)) {
                            FileUtils.deleteFile(mJsSdkRootZipDirectory);
                        }
                        checkLocalResources("新版本下载失败，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath,
                                BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                        LogUtils.d("下载失败：" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onSucceed(File result) {
                        // A reported success is still checked on disk, since doInBackground needs
                        // the file at mJsSdkRootZipFilePath.
                        if (!FileUtils.isFileExist(result.getAbsolutePath())) {
                            checkLocalResources("下载文件错误，使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath,
                                    BridgeOffLineStatus.ZIP_NO_EXIST);
                            LogUtils.e("非常抱歉，我们发现" + BridgeOffLineStatus.ZIP_NO_EXIST.getMessage());
                            return;
                        }
                        LogUtils.d("下载成功：" + result.getAbsolutePath());
                        //解压更新后版本
                        runUnBindTask(result);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onProgress(ProgressEvent e) {
                        LogUtils.d("已下载：" + e.progress + "%");
                    }
                },
                HttpOpt.createUnbind(false));
    }

    /**
     * Returns the available bytes on the storage root, or 0 when there is no root, which makes the
     * size check in doInBackground reject any zip.
     */
    private long getSDFreeSize() {
        //取得根存储路径
        File path = FileUtils.getRootPath(GlobalConfig.getApplication());
        if (path == null) {
            return 0;
        }
        StatFs sf = new StatFs(path.getPath());
        // Both factors are held as long so the product is 64-bit, e.g. 2,000,000 free blocks of
        // 4096 bytes give 8,192,000,000 bytes without int overflow.
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        return freeBlocks * blockSize;
    }

    public void startTask(@NonNull LoadWatcher listener) {
        // The watcher is stored before any check because every later step reports through
        // mWatcher.
        this.mWatcher = listener;
        listener.onStart();
        LogUtils.e("开始检测JsSdk是否存在新版本...");
        // An empty download URL fails at once, before any permission prompt or network use.
        if (TextUtils.isEmpty(miniAppJsonModel.getLibDownloadUrl())) {
            LogUtils.d("参数LocalJsSdkUri不合法");
            mWatcher.onFailed(BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR
                    .setMessage("参数LocalJsSdkUri不合法"));
            return;
        }
        RxPermissions rxPermissions = getRxPermissions();
        if (rxPermissions == null) {
            LogUtils.d("当前页面已销毁");
            mWatcher.onFailed(BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            return;
        }
        //沙盒模式下无需申请权限
        if (DirectoryTypeOfUpdate.getRootFileType() != RootFileType.SANDBOX &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            rxPermissions
                    .request(PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            // RxPermissions emits true only when every requested permission is
                            // granted; a denial ends with NO_PERMISSIONS.
                            if (aBoolean) {
                                runTask();
                            } else {
                                LogUtils.d("未申请权限");
                                mWatcher.onFailed(BridgeOffLineStatus.NO_PERMISSIONS);
                            }
                        }
                    });
            return;
        }
        runTask();
    }

    /**
     * 方法描述：后台进行解压处理
     */
    @Override
    public Object doInBackground(File... files) {
        // Only the zip path chosen in startDownloadZipPackage is accepted; no argument, or only
        // other files, gives ZIP_NO_EXIST.
        if (files == null || files.length <= 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        boolean isExist = false;
        for (File zip : files) {
            if (zip == null) {
                continue;
            }
            //判断是否为下载的zip文件
            if (TextUtils.equals(zip.getAbsolutePath(), mJsSdkRootZipFilePath)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        //判断手机剩余空间是否足够
        LogUtils.d("正在检查手机剩余空间...");
        long zipSizeOfLong = FileUtils.getFileSize(mJsSdkRootZipFilePath);
        long sdFreeSize = getSDFreeSize();
        // The comparison is >=, so a zip of 5,242,880 bytes with exactly 5,242,880 bytes free
        // already returns MEMORY_NO_ENOUGH.
        if (zipSizeOfLong >= sdFreeSize) {
            LogUtils.d("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSizeOfLong / 1024 + "kb, 内存不足");
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        }
        LogUtils.d("手机剩余空间：" + sdFreeSize / 1024 + "kb, zip占用空间: " + zipSizeOfLong / 1024 + "kb, 内存充足");
        //解压
        LogUtils.d("开始解压...");
        // UTF-8 is tried first; a failed pass can leave partial output, which is deleted so the
        // GBK retry below starts from an empty folder.
        boolean isOk = FileUtils.unZipFile(mJsSdkRootZipFilePath, mJsSdkRootUnZipFilePath, "UTF-8");
        if (!isOk && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
        }
        //尝试使用GBK编码格式重新解压
        if (!isOk) {
            if (FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
                FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
            }
            isOk = FileUtils.unZipFile(mJsSdkRootZipFilePath, mJsSdkRootUnZipFilePath, "GBK");
        }
        if (!isOk && FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
            FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
        }
        // After both encodings fail, the zip folder and any unpacked output are removed, so
        // neither the archive nor partial files of this version stay on disk.
        if (!isOk) {
            LogUtils.d("非常遗憾，解压失败");
            if (FileUtils.isFolderExist(mJsSdkRootZipDirectory)) {
                FileUtils.deleteDir(mJsSdkRootZipDirectory);
                LogUtils.d("删除 file://" + mJsSdkRootZipDirectory);
            }

            if (FileUtils.isFolderExist(mJsSdkRootUnZipFilePath)) {
                FileUtils.deleteDir(mJsSdkRootUnZipFilePath);
                LogUtils.d("删除 file://" + mJsSdkRootUnZipFilePath);
            }
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        }
        LogUtils.d("非常棒，解压成功，" + mJsSdkRootUnZipFilePath + "可以正常使用喔!");
        // On success only the unpacked folder is kept; the downloaded zip folder is deleted.
        if (FileUtils.isFolderExist(mJsSdkRootZipDirectory)) {
            FileUtils.deleteDir(mJsSdkRootZipDirectory);
            LogUtils.d("删除已下载的zip文件所在目录, file://" + mJsSdkRootZipDirectory);
        }
        return new File(mJsSdkRootUnZipFilePath);
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground; a status result goes to the local
        // fallback, which succeeds only if this version was already cached and unpacked.
        if (result instanceof BridgeOffLineStatus) {
            checkLocalResources("解压失败使用本地已下载版本：" + mJsSdkVersionCode + "，存放地址：" + mJsSdkRootUnZipFilePath,
                    (BridgeOffLineStatus) result);
        }
        if (result instanceof File) {
            //缓存当前版本号
            MiniAppCache.saveJsSdkVersionCode(miniAppJsonModel.getLibVersion());
            mWatcher.onSuccess((File) result, miniAppJsonModel.getLibVersion());
        }
        LogUtils.e("检测完成");
    }

}
