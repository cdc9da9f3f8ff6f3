/*
 * Runs a test install of a mini app from a scanned QR code string, from the permission check to an
 * unpacked "dist" folder on disk. startTask checks the QR string, the activity and, when needed,
 * storage permissions, then startAnalysisCodeRequest posts the signed QR string and stores the
 * returned app key, version, name, icon, validator and paths in instance fields. It then reuses
 * the unpacked folder or a cached zip whose MD5 matches, or downloads the zip and checks its MD5.
 * runTask then runs this AsyncTask: doInBackground checks free space and unzips on a pool thread,
 * and onPostExecute saves the version data to MiniAppCache. Each outcome reaches the LoadWatcher
 * as one onComplete call with a BridgeOffLineStatus.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.Manifest;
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
import com.calsalia.app.maia.core.util.CommonUtils;
import com.calsalia.app.maia.core.util.DigestUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.MiniAppBaseConfig;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.mini.model.MiniAppTestModel;
import com.calsalia.app.maia.webkit.offline.BridgeOffLineStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MiniAppTestProvider extends AsyncTask<File, Void, Object> {
    /**
     * Storage permissions that startTask requests only when the root file type is not SANDBOX and
     * the device runs Android 6.0 (M) or later.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Held weakly so a pending request does not keep a closed screen in memory; getRxPermissions
     * reads it and returns null once the activity is gone or destroyed.
     */
    public WeakReference<FragmentActivity> mActivityWeakReference;
    /**
     * Time of the last progress event passed on by the download throttle. It starts at 0, so the
     * first event always passes.
     */
    public long mTimeMillis;
    public String mQrCodeStr;
    /**
     * The mNetworkNewest* fields stay null or 0 until the analysis response succeeds, which sets
     * them. doInBackground and onPostExecute then read them on other threads, so the task must not
     * run before that response is handled.
     */
    public String mNetworkNewestDownLoadUrl;
    public String mNetworkNewestZipDirectory;
    public String mNetworkNewestUnzipDirectory;
    public String mNetworkNewestZipFilePath;
    public String mNetworkNewestMiniAppName;
    public String mNetworkNewestMiniAppIcon;
    public String mNetworkNewestValidator;
    /**
     * Optional and set through setDownloadProgressListener. It only hears download events, so it
     * gets nothing when a matching cached zip or an unpacked folder is reused.
     */
    public DownloadProgressListener mDownloadProgressListener;
    /**
     * Set by startTask; every other path reports through it, and onPostExecute calls it without a
     * null check, so startTask must run first.
     */
    public LoadWatcher mWatcher;
    /**
     * Stays 0 until a response sets it. The same number names the version folder and is saved to
     * the cache.
     */
    public int mNetworkNewestVersionCode;
    public String mNetworkNewestMiniAppKey;

    /**
     * Algorithm and cipher used by decrypt to turn the validator into the zip password; the key
     * bytes are the UTF-8 encoding of KEY_SECRET.
     */
    public final static String KEY_ALGORITHM = "AES";
    public final static String KEY_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    public final static String KEY_SECRET = "YOUR_16_BYTE_KEY";

    /**
     * Only keeps the activity and the QR string; nothing happens until startTask.
     */
    public MiniAppTestProvider(FragmentActivity activity, String qrCodeStr) {
        mActivityWeakReference = new WeakReference<>(activity);
        mQrCodeStr = qrCodeStr;
    }

    /**
     * Builds "key=value" pairs joined by "&" in the map's insertion order, adds the secretKey
     * entry last, and returns the uppercase MD5 hex of the result. For params miniAppVersion=V,
     * qrCodeStr=abc, timestamp=123 the hashed text is
     * "miniAppVersion=V&qrCodeStr=abc&timestamp=123&secretKey=…", so putting the params in another
     * order changes the sign.
     */
    private String createSign(Map<String, Object> params) {
        // A copy, so the secret entry never goes into the request map the caller sends.
        Map<String, Object> signMap = new LinkedHashMap<>(params);
        signMap.put("secretKey", "YOUR_SIGN_SECRET_KEY");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : signMap.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        // The builder always holds at least the secretKey pair, so removing the trailing "&" works
        // even for an empty params map.
        return DigestUtils.md5(builder.substring(0, builder.length() - 1)).toUpperCase();
    }

    /**
     * Turns the Base64 validator from the response into the password used for unzipping; null or
     * empty input returns "" at once.
     */
    private String decrypt(String data) {
        String unDecryptString = "";
        if (TextUtils.isEmpty(data)) {
            return unDecryptString;
        }
        try {
            // NO_WRAP matches a single-line Base64 value; bad Base64 throws
            // IllegalArgumentException, which the catch below turns into "".
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(KEY_CIPHER_ALGORITHM);
            // The key bytes must be a valid AES length (16, 24 or 32 bytes), or init throws and
            // the result is the empty string.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY_SECRET.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM));
            byte[] bytes1 = cipher.doFinal(bytes);
            unDecryptString = new String(bytes1, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // an undecryptable validator yields an empty password
        }
        return unDecryptString;
    }

    /**
     * Static factory with the same effect as the constructor, so the setters and startTask can be
     * chained after it.
     */
    public static MiniAppTestProvider get(FragmentActivity activity, String qrCodeStr) {
        return new MiniAppTestProvider(activity, qrCodeStr);
    }

    /**
     * Returns null when there is no usable activity; startTask reports that as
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

    /**
     * Free bytes on the app's root storage, found as block size times available blocks. For
     * example, 4096-byte blocks with 1,000,000 free give 4,096,000,000 bytes; block size is held
     * in a long, so the product does not overflow int.
     */
    private long getSDFreeSize() {
        File file = FileUtils.getRootPath(GlobalConfig.getApplication());
        // A missing root gives 0, which makes the space check in doInBackground fail with
        // MEMORY_NO_ENOUGH for any zip size.
        if (file == null) {
            return 0;
        }
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        return blockSize * statFs.getAvailableBlocks();
    }

    /**
     * Appends the version as a folder under the resource path for the app key and directory type,
     * so each version gets its own ZIP and OFFLINE folders.
     */
    private String getTargetVersionRootFilePath(String miniAppKey, String versionCode, DirectoryTypeOfUpdate typeOfUpdate) {
        // An empty version string maps to folder "0". This is how the cleanup in the response
        // handler still targets a path when no test version is cached.
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(0);
        }
        return BridgeUtil.getOpenResourcesAbsolutePath(miniAppKey, typeOfUpdate) + File.separator + versionCode;
    }

    /**
     * Takes the last segment of the download URL's path as the zip name, so a path of
     * "/files/pkg.zip" gives "pkg.zip", with any query string dropped.
     */
    private String getZipFileName() {
        String defaultFileName = "dist.ma";
        String zipFileNameTemp = defaultFileName;
        if (!TextUtils.isEmpty(mNetworkNewestDownLoadUrl)) {
            String temp = Uri.parse(mNetworkNewestDownLoadUrl).getPath();
            if (!TextUtils.isEmpty(temp)) {
                zipFileNameTemp = new File(temp).getName();
            }
        }
        // Covers a path whose last segment is empty: for a path of "/", File.getName returns "",
        // so "dist.ma" is used.
        if (TextUtils.isEmpty(zipFileNameTemp)) {
            zipFileNameTemp = defaultFileName;
        }
        return zipFileNameTemp;
    }

    /**
     * Compares hex digests without regard to case; an empty path or checksum always counts as a
     * mismatch.
     */
    private boolean isMD5Match(String zipFilePath, String checksum) {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(checksum)) {
            return false;
        }
        String localZipMD5 = DigestUtils.md5(new File(zipFilePath)).toLowerCase();
        return TextUtils.equals(localZipMD5, checksum.toLowerCase());
    }

    /**
     * Starts doInBackground on the shared thread pool, so it runs in parallel with other
     * AsyncTasks instead of the serial default executor.
     */
    private void runTask(File file) {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } catch (Exception e) {
            // An AsyncTask can run only once, so a second start, for example a cached zip after a
            // run, throws. That and any other launch error are reported as UNKNOWN_EXCEPTION.
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.UNKNOWN_EXCEPTION);
            }
            LogUtils.e(new StringBuilder("非常抱歉，检测过程出现").append(BridgeOffLineStatus.UNKNOWN_EXCEPTION.getMessage()).toString());
            LogUtils.e("检测完成 ");
        }
    }

    /**
     * Asks the server which package the QR code points to, then decides whether to keep, reuse or
     * download it. All results are reported through the watcher, either here or later from the
     * download or the task.
     */
    private void startAnalysisCodeRequest() {
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            return;
        }
        MiniAppStatistics.miniAppTestCheck(mNetworkNewestMiniAppKey, mQrCodeStr);
        // Shared request params built by the common utility; the version argument is passed on as
        // given.
        Map<String, Object> commonMap = CommonUtils.commonModuleParamsMap("3.1.4.1");
        // The API key header is sent only when one is configured.
        String apikey = MiniAppRequestType.get().getApiKey();
        if (!TextUtils.isEmpty(apikey)) {
            commonMap.put("X-Gaia-Api-Key", apikey);
        }
        // Insertion order here sets the signed string, and "sign" is put after createSign runs, so
        // it is not part of its own hash.
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("miniAppVersion", MiniAppBaseConfig.getMiniAppVersion());
        paramsMap.put("qrCodeStr", mQrCodeStr);
        paramsMap.put("timestamp", System.currentTimeMillis());
        paramsMap.put("sign", createSign(paramsMap));
        // Unbound request options; the response handler below runs whether or not the starting
        // screen is still open.
        RouteProvider.getInstance()
                .getService(HttpService.class)
                .post(MiniAppRequestType.get().getAnalysisCodeUri(), commonMap, paramsMap, new HttpResponse<MiniAppTestModel>() {
                    @Override
                    public void onSucceed(MiniAppTestModel model) {
                        // A null model, a non-zero code, missing data, and an empty URL or app id
                        // each end the check with a status and a failure statistic; no fields are
                        // changed.
                        if (model == null) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(
                                    mNetworkNewestMiniAppKey,
                                    mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR
                                            .getMessage()
                            );
                            return;
                        }
                        // Puts the server message into the status that is reported, so the watcher
                        // and the statistics see why the server refused.
                        if (model.getCode() != 0) {
                            onComplete(null, null, -1, null, null,
                                    BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR
                                            .setMessage(model.getMsg()));
                            MiniAppStatistics.miniAppTestCheckFail(
                                    mNetworkNewestMiniAppKey,
                                    mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_STATUS_CODE_ERROR
                                            .getMessage()
                            );
                            return;
                        }
                        MiniAppTestModel.MiniAppTestDataModel dataModel = model.getData();
                        if (dataModel == null) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey,
                                    mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                            return;
                        }
                        String miniAppDownLoadUrl = dataModel.getUrl();
                        if (TextUtils.isEmpty(miniAppDownLoadUrl)
                                || TextUtils.isEmpty(dataModel.getAppId())) {
                            onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR);
                            MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey,
                                    mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_RETURN_DATA_ERROR.getMessage());
                            return;
                        }
                        // From here on, the response becomes shared state: runTask, the download
                        // callbacks, doInBackground and onPostExecute all read these fields.
                        mNetworkNewestDownLoadUrl = miniAppDownLoadUrl;
                        mNetworkNewestMiniAppName = dataModel.getName();
                        mNetworkNewestMiniAppIcon = dataModel.getIcon();
                        mNetworkNewestValidator = dataModel.getValidator();
                        mNetworkNewestVersionCode = dataModel.getVersionCode();
                        mNetworkNewestMiniAppKey = dataModel.getAppId();
                        // Both paths use the same version folder under different directory types:
                        // OFFLINE holds the unpacked files and ZIP holds the download.
                        mNetworkNewestUnzipDirectory = getTargetVersionRootFilePath(mNetworkNewestMiniAppKey,
                                String.valueOf(mNetworkNewestVersionCode),
                                DirectoryTypeOfUpdate.OFFLINE);
                        mNetworkNewestZipDirectory = getTargetVersionRootFilePath(mNetworkNewestMiniAppKey,
                                String.valueOf(mNetworkNewestVersionCode),
                                DirectoryTypeOfUpdate.ZIP);
                        // The zip path is fixed before any download, because doInBackground
                        // accepts only a file whose absolute path equals this string.
                        mNetworkNewestZipFilePath = mNetworkNewestZipDirectory + File.separator + getZipFileName();
                        MiniAppStatistics.remove(dataModel.getAppId());
                        // The old version for statistics is the cached test version, or "0" if
                        // none is cached; the current and new version are both the incoming
                        // version.
                        MiniAppStatistics.setMiniAppOldVersion(mNetworkNewestMiniAppKey,
                                MiniAppCache.getTestVersionCode(mNetworkNewestMiniAppKey, "0"));
                        MiniAppStatistics.setMiniAppNowVersion(mNetworkNewestMiniAppKey,
                                String.valueOf(mNetworkNewestVersionCode));
                        MiniAppStatistics.setMiniAppNewVersion(mNetworkNewestMiniAppKey,
                                String.valueOf(mNetworkNewestVersionCode));
                        // The "dist" folder of the incoming version. It is checked for KEEP and
                        // also returned, in the same form, by doInBackground after a fresh unzip.
                        String distDirectory = getTargetVersionRootFilePath(dataModel.getAppId(),
                                String.valueOf(dataModel.getVersionCode()), DirectoryTypeOfUpdate.OFFLINE)
                                + File.separator + "dist";
                        // the same test version is already unpacked and active
                        if (MiniAppCache.getVersionType(dataModel.getAppId(), 0) == 1 && FileUtils.isFolderExist(distDirectory)
                                &&
                                TextUtils.equals(MiniAppCache.getVersionCode(dataModel.getAppId(), "1"),
                                        String.valueOf(dataModel.getVersionCode()))) {
                            // The KEEP case gives the watcher the existing folder and the response
                            // data, and it skips the download, the unzip and the cache writes.
                            onComplete(distDirectory, dataModel.getAppId(), dataModel.getVersionCode(),
                                    dataModel.getName(), dataModel.getIcon(), BridgeOffLineStatus.KEEP);
                            return;
                        }
                        // Removes the unpacked folder of the previously cached test version. With
                        // none cached, the empty default becomes the "0" folder.
                        FileUtils.deleteDir(getTargetVersionRootFilePath(dataModel.getAppId(),
                                MiniAppCache.getTestVersionCode(dataModel.getAppId(), ""), DirectoryTypeOfUpdate.OFFLINE));
                        // A zip that is already downloaded and matches the server checksum is
                        // unpacked without downloading it again.
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath) && isMD5Match(mNetworkNewestZipFilePath, dataModel.getCheckSum())) {
                            runTask(new File(mNetworkNewestZipFilePath));
                            LogUtils.e("file://" + mNetworkNewestZipFilePath + "已下载过, 无需重新下载...");
                            return;
                        }
                        // Any zip left at this path failed the checksum or is missing, so it is
                        // cleared before the download writes to the same path.
                        FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        startZipPackageDownLoad(dataModel.getCheckSum());
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A network or parse failure of the analysis request ends the check with
                        // CHECK_UPDATE_REQUEST_FAIL.
                        onComplete(null, null, -1, null, null, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL);
                        MiniAppStatistics.miniAppTestCheckFail(mNetworkNewestMiniAppKey,
                                mQrCodeStr, BridgeOffLineStatus.CHECK_UPDATE_REQUEST_FAIL.getMessage());
                    }

                    // Local helper that turns an empty path into a null File before calling the
                    // watcher, then logs the status.
                    private void onComplete(String miniAppDirPath, String miniAppKey,
                                            int versionCode, String miniAppName, String icon, BridgeOffLineStatus status) {
                        if (mWatcher != null) {
                            mWatcher.onComplete(TextUtils.isEmpty(miniAppDirPath) ? null : new File(miniAppDirPath),
                                    miniAppKey, versionCode, miniAppName, icon, status);
                        }
                        LogUtils.e(status.getMessage());
                        LogUtils.e("检测完成");
                    }
                }, HttpOpt.createUnbind(false));
    }

    /**
     * Downloads the package to mNetworkNewestZipFilePath and checks it against the checksum from
     * the response; only a verified file goes on to runTask.
     */
    private void startZipPackageDownLoad(String checksum) {
        if (!NetUtils.isNetworkConnected()) {
            LogUtils.e("网络未连接");
            LogUtils.e("检测完成");
            if (mWatcher != null) {
                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NET_NO_CONNECT);
            }
            return;
        }
        // Unbound like the analysis request. The listener gets onStart, throttled progress,
        // onComplete, and then onSuccess or onFail.
        RouteProvider.getInstance()
                .getService(HttpService.class)
                .download(mNetworkNewestDownLoadUrl, new File(mNetworkNewestZipFilePath), new HttpResponse<File>() {
                    @Override
                    public void onStart(Disposable d) {
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onStart();
                        }
                        LogUtils.e("发现了新版本zip包，开始下载...：");
                    }

                    @Override
                    public void onSucceed(File file) {
                        LogUtils.e("下载成功");
                        // A success callback with no file on disk is treated as ZIP_NO_EXIST and
                        // reported to both the listener and the watcher.
                        if (!FileUtils.isFileExist(file.getAbsolutePath())) {
                            if (mDownloadProgressListener != null) {
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()));
                            }
                            if (mWatcher != null) {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ZIP_NO_EXIST);
                            }
                            LogUtils.e(new StringBuilder("非常抱歉，我们发现").append(BridgeOffLineStatus.ZIP_NO_EXIST.getMessage()).toString());
                            LogUtils.e("检测完成");
                            return;
                        }
                        LogUtils.e("开始校验MD5值...");
                        // String.valueOf turns a null checksum into "null", which is not empty, so
                        // the digests are still compared and the file is rejected as a mismatch.
                        if (!isMD5Match(file.getAbsolutePath(), String.valueOf(checksum))) {
                            // The failed file is deleted so the next attempt does not reuse it
                            // through the cached-zip check.
                            FileUtils.deleteFile(file.getAbsolutePath());
                            if (mDownloadProgressListener != null) {
                                mDownloadProgressListener.onFail(new Exception(BridgeOffLineStatus.ZIP_MD5_NO_MATCH.getMessage()));
                            }
                            if (mWatcher != null) {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ZIP_MD5_NO_MATCH);
                            }
                            LogUtils.e("非常抱歉，MD5值校验不通过");
                            LogUtils.e("检测完成");
                            return;
                        }
                        LogUtils.e("非常棒，MD5值校验通过");
                        LogUtils.e("最新下载包路径：file://" + file.getAbsolutePath());
                        // The listener learns of the download before unzipping starts; the watcher
                        // hears only after doInBackground finishes.
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onSuccess(file);
                        }
                        runTask(file);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Removes any partial file so a later check does not find a broken zip at
                        // the expected path.
                        if (FileUtils.isFileExist(mNetworkNewestZipFilePath)) {
                            FileUtils.deleteFile(mNetworkNewestZipFilePath);
                        }
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onFail(e);
                        }
                        if (mWatcher != null) {
                            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.DOWNLOAD_REQUEST_FAIL);
                        }
                        LogUtils.e(new StringBuilder("下载失败：").append(e.getMessage()).toString());
                        LogUtils.e("检测完成");
                    }

                    @Override
                    public void onProgress(ProgressEvent event) {
                        // Uses the shared mTimeMillis, so events 20 ms and 50 ms after a delivered
                        // one are dropped and one 61 ms after it passes.
                        if (isShieldInvalidData()) {
                            return;
                        }
                        // Progress is a percentage, as the log line shows.
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onProgress(event.progress);
                        }
                        LogUtils.e(new StringBuilder("已下载：").append(event.progress).append("%").toString());
                    }

                    @Override
                    public void onComplete() {
                        // Passed on to the listener only; the final result still comes from
                        // onSucceed or onFailed.
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onComplete();
                        }
                    }

                    // drops progress events arriving within 60 ms of the last delivered one
                    private boolean isShieldInvalidData() {
                        // Strictly more than 60 ms must pass, so an event exactly 60 ms later is
                        // dropped.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mTimeMillis > 60) {
                            mTimeMillis = currentTime;
                            return false;
                        } else {
                            return true;
                        }
                    }
                }, HttpOpt.createUnbind(false));
    }

    /**
     * Runs on the main thread with doInBackground's result, which is either a failure status or
     * the unpacked "dist" folder.
     */
    @Override
    public void onPostExecute(Object object) {
        super.onPostExecute(object);
        // A status means the unzip did not run or failed; nothing is saved to the cache.
        if (object instanceof BridgeOffLineStatus) {
            mWatcher.onComplete(null, null, -1,
                    null, null, (BridgeOffLineStatus) object);
        }
        if (object instanceof File) {
            // Marks the incoming version as the active test version, type 1. These are the cache
            // values the KEEP check reads on the next scan of the same code.
            MiniAppCache.saveTempVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveTestVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveTempVersionType(mNetworkNewestMiniAppKey, 1);
            MiniAppCache.saveVersionCode(mNetworkNewestMiniAppKey, String.valueOf(mNetworkNewestVersionCode));
            MiniAppCache.saveVersionType(mNetworkNewestMiniAppKey, 1);
            MiniAppCache.saveName(mNetworkNewestMiniAppKey, mNetworkNewestMiniAppName);
            MiniAppCache.saveIcon(mNetworkNewestMiniAppKey, mNetworkNewestMiniAppIcon);
            // Reports UPDATED with the new folder and the app data taken from the response.
            mWatcher.onComplete((File) object, mNetworkNewestMiniAppKey,
                    mNetworkNewestVersionCode, mNetworkNewestMiniAppName,
                    mNetworkNewestMiniAppIcon, BridgeOffLineStatus.UPDATED);
        }
        LogUtils.e("检测完成");
    }

    /**
     * Takes the zip file from runTask, checks it and free space, and unzips it into the version's
     * OFFLINE folder, returning either a status or the "dist" folder.
     */
    @Override
    public Object doInBackground(File... files) {
        // With no files passed in, nothing can be unpacked.
        if (files == null || files.length <= 0) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        // Only the zip path chosen for this request is accepted; a file at any other path gives
        // ZIP_NO_EXIST.
        boolean isZipExist = false;
        for (File item : files) {
            if (item != null && TextUtils.equals(item.getAbsolutePath(), mNetworkNewestZipFilePath)) {
                isZipExist = true;
                break;
            }
        }
        if (!isZipExist) {
            return BridgeOffLineStatus.ZIP_NO_EXIST;
        }
        LogUtils.e("正在检查手机剩余空间...");
        // Compares the compressed size with free space. A 10 MB zip with 8 MB free fails, and
        // equal sizes also fail because the test uses >=.
        long zipSize = FileUtils.getFileSize(mNetworkNewestZipFilePath);
        long freeSize = getSDFreeSize();
        if (zipSize >= freeSize) {
            LogUtils.e(new StringBuilder("手机剩余空间：").append(freeSize / 1024)
                    .append("kb, zip占用空间: ").append(zipSize / 1024).append("kb, 内存不足").toString());
            return BridgeOffLineStatus.MEMORY_NO_ENOUGH;
        } else {
            LogUtils.e(new StringBuilder("手机剩余空间：").append(freeSize / 1024)
                    .append("kb, zip占用空间: ").append(zipSize / 1024).append("kb, 内存充足").toString());
        }
        // Four attempts are made in a fixed order; each failed attempt removes its partial output
        // so the next one starts from an empty folder.
        LogUtils.e("开始解压...");
        // try UTF-8 and GBK entry names, each with and without the decrypted password
        boolean isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath,
                mNetworkNewestUnzipDirectory, "UTF-8", decrypt(mNetworkNewestValidator));
        // The second attempt uses UTF-8 without a password, for a package that is not encrypted.
        if (!isSuccess) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
            isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "UTF-8");
        }
        if (!isSuccess) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
            isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath,
                    mNetworkNewestUnzipDirectory, "GBK", decrypt(mNetworkNewestValidator));
        }
        // The last attempt uses GBK without a password.
        if (!isSuccess) {
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
            }
            isSuccess = FileUtils.unZipFile(mNetworkNewestZipFilePath, mNetworkNewestUnzipDirectory, "GBK");
        }
        // After four failures both the download and the partial output are removed, so the next
        // scan downloads again.
        if (!isSuccess) {
            LogUtils.e("非常遗憾，解压失败");
            // Deleting the zip folder here means a failed package is never reused through the
            // cached-zip check.
            if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestZipDirectory);
                LogUtils.e("删除 file://" + mNetworkNewestZipDirectory);
            }
            if (FileUtils.isFolderExist(mNetworkNewestUnzipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestUnzipDirectory);
                LogUtils.e("删除 file://" + mNetworkNewestUnzipDirectory);
            }
            return BridgeOffLineStatus.ZIP_DECOMPRESSION_FAIL;
        } else {
            // On success the zip's folder is deleted, since the unpacked copy is what the watcher
            // and the cache use from now on.
            LogUtils.e("非常棒，解压成功，" + mNetworkNewestUnzipDirectory + File.separator + "dist" + "可以正常使用喔!");
            if (FileUtils.isFolderExist(mNetworkNewestZipDirectory)) {
                FileUtils.deleteDir(mNetworkNewestZipDirectory);
                LogUtils.e("删除已下载的zip文件所在目录, file://" + mNetworkNewestZipDirectory);
            }
            // The returned folder is the same "dist" path the KEEP check looks for.
            return new File(mNetworkNewestUnzipDirectory + File.separator + "dist");
        }
    }

    /**
     * Callers get onStart once from startTask and then one onComplete per run. On failure the file
     * and text arguments are null and versionCode is -1.
     */
    public interface LoadWatcher {
        void onStart();

        /**
         * zipFileOfDist is the unpacked "dist" folder for KEEP and UPDATED, and null for every
         * error status.
         */
        void onComplete(@Nullable File zipFileOfDist, String miniAppKey, int versionCode,
                        String miniAppName, String icon, BridgeOffLineStatus status);
    }

    /**
     * Returns this so it can be chained before startTask.
     */
    public MiniAppTestProvider setDownloadProgressListener(DownloadProgressListener listener) {
        mDownloadProgressListener = listener;
        return this;
    }

    /**
     * Optional download events. They are only fired when a new zip is actually downloaded.
     */
    public interface DownloadProgressListener {
        void onStart();

        /**
         * Receives a percentage, at most about once per 60 ms.
         */
        void onProgress(int progress);

        void onComplete();

        void onSuccess(File downloadPath);

        void onFail(Exception e);
    }

    /**
     * Entry point: stores the watcher, calls its onStart, then checks the QR string, the activity
     * and permissions before the network request.
     */
    public void startTask(@NonNull LoadWatcher watcher) {
        mWatcher = watcher;
        // onStart runs before any check, so a caller sees it even when the check fails at once.
        mWatcher.onStart();
        LogUtils.e("开始检测...");
        // An empty QR string ends the run with PARAM_QR_CODE_STR_ERROR before any request is made.
        if (TextUtils.isEmpty(mQrCodeStr)) {
            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.PARAM_QR_CODE_STR_ERROR);
            LogUtils.e("参数QrCodeStr不合法");
            return;
        }
        // RxPermissions needs a live activity; a missing or destroyed one ends the run here.
        RxPermissions rxPermission = getRxPermissions();
        if (rxPermission == null) {
            mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.ACTIVITY_HAS_DESTROY);
            LogUtils.e("当前页面已销毁");
            LogUtils.e("检测完成");
            return;
        }
        // Asks for storage permission only for a non-sandbox root on Android 6.0 or later when it
        // is not already granted; in every other case the request starts at once.
        if (DirectoryTypeOfUpdate.getRootFileType() != RootFileType.SANDBOX && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.checkPermissionAllGranted(GlobalConfig.getApplication(), PERMISSIONS)) {
            // RxPermissions emits one Boolean, true only when every permission in PERMISSIONS is
            // granted.
            rxPermission.request(PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            // Denial ends the run with NO_PERMISSIONS, and no request is sent.
                            if (granted) {
                                startAnalysisCodeRequest();
                            } else {
                                mWatcher.onComplete(null, null, -1, null, null, BridgeOffLineStatus.NO_PERMISSIONS);
                                LogUtils.e("未申请权限");
                                LogUtils.e("检测完成");
                            }
                        }
                    });
        } else {
            startAnalysisCodeRequest();
        }
    }
}
