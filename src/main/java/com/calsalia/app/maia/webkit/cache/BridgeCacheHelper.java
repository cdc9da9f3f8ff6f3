/*
 * Deletes mini-app cache from disk and reports the outcome to an optional callback. Clearing one
 * type, or the whole app, deletes the directory that each BridgeCacheType gives for the app key.
 * clearFile deletes one path after checking that it exists. Every outcome goes through result,
 * which does nothing when callback is null.
 */
package com.calsalia.app.maia.webkit.cache;

import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.core.util.StringUtils;

import java.io.File;

/**
 * 轻应用缓存清理：按类型、整个轻应用或单个文件
 */
public final class BridgeCacheHelper {

    private BridgeCacheHelper() {
    }

    /**
     * 清理轻应用某一类型的缓存目录
     */
    public static void clear(String appKey, BridgeCacheType type, CacheClearCallback callback) {
        result(clearDir(appKey, type), "清除缓存失败", callback);
    }

    /**
     * 清理整个轻应用的缓存
     */
    public static void clear(String appKey, CacheClearCallback callback) {
        boolean success = true;
        for (BridgeCacheType type : BridgeCacheType.values()) {
            // &= keeps going after a failure, so every type is still tried, and one failed
            // directory makes the whole clear report failure.
            success &= clearDir(appKey, type);
        }
        result(success, "清除缓存失败", callback);
    }

    /**
     * 删除轻应用缓存目录下的单个文件
     */
    public static void clearFile(String appKey, String path, CacheClearCallback callback) {
        // An empty or missing path fails at once, without any deletion.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            result(false, "文件不存在", callback);
            return;
        }
        result(new File(path).delete(), "删除文件失败", callback);
    }

    private static boolean clearDir(String appKey, BridgeCacheType type) {
        return FileUtils.deleteDir(type.directory.getAbsolutePath(appKey));
    }

    private static void result(boolean success, String failMessage, CacheClearCallback callback) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFail(failMessage);
        }
    }
}
