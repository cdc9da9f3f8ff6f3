/*
 * Parses local offline resource URIs into an app key, a relative file path and a UrlType, then
 * resolves them to a file in the app's offline directory, under a subfolder named after the cached
 * version. It recognizes four URI forms: a scheme starting with "mares", a "<key>.miniapp" host, a
 * "local-offline" host with the key as the first path segment, and a "local-offline.<key>" host.
 * getFile turns away invalid data, the OTHER type and "." or ".." keys. It returns a file only
 * when its canonical path stays inside the version directory and the file exists. The static
 * helpers chain parse, getFile and Uri.fromFile.
 */
package com.calsalia.app.maia.webkit.offline;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfUpdate;
import com.calsalia.app.maia.webkit.mini.cache.MiniAppCache;
import com.calsalia.app.maia.webkit.type.UrlType;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class BridgeLocalOfflineModel implements Serializable {
    /**
     * 应用key
     */
    public String mAppKey;

    /**
     * 下载 url
     */
    public String mDownloadUrl;

    /**
     * 相对 zip 包根目录的相对地址
     */
    public String mFilePath;

    /**
     * 版本 code
     */
    public String mVersionCode;

    /**
     * url的方案 协议
     */
    public UrlType mUrlType;

    /**
     * Used for "mares" URIs; mAppKey stays null, so isValidData returns false and getFile returns
     * null for models built this way.
     */
    public BridgeLocalOfflineModel(String filePath, String versionCode, String downloadUrl, UrlType urlType) {
        this.mFilePath = filePath;
        this.mVersionCode = versionCode;
        this.mDownloadUrl = downloadUrl;
        this.mUrlType = urlType;
    }

    /**
     * Used for the three host-based URI forms, which carry no version or download URL.
     */
    public BridgeLocalOfflineModel(String appKey, String filePath, UrlType urlType) {
        this.mAppKey = appKey;
        this.mFilePath = filePath;
        this.mUrlType = urlType;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public UrlType getUrlType() {
        return mUrlType;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    /**
     * @return 是否合法性数据
     */
    public boolean isValidData() {
        // A MINI_APP model needs only a key, because an empty path means the version directory
        // itself (see getFile).
        if (mUrlType == UrlType.MINI_APP) {
            return !TextUtils.isEmpty(mAppKey);
        }
        return !(TextUtils.isEmpty(mAppKey)
                || TextUtils.isEmpty(mFilePath));
    }

    @Nullable
    public static BridgeLocalOfflineModel parse(@Nullable String localUriStr) {
        // Empty or null input gives null.
        if (TextUtils.isEmpty(localUriStr)) {
            return null;
        }
        Uri uri = null;
        // If parsing throws, uri stays null and parse(Uri) returns null.
        try {
            uri = Uri.parse(localUriStr);
        } catch (Exception e) {

        }
        return parse(uri);
    }
    /**
     * 解析离线uri；
     * @param uri
     *               离线包的地址 eg:
     *               mares...://.../xxxx?version=xxx&downloadUrl=xxx  小程序js资源
     *               scheme://subpackage.miniapp/xxx  第三层为固定miniapp,小程序子包
     *               scheme://local-offline/appKey/xxx  主包
     *               scheme://local-offline.appKey/xxx  子包
     */
    @Nullable
    public static BridgeLocalOfflineModel parse(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        // This check comes before the host check, so these URIs need no host; the last path
        // segment becomes mFilePath, and version and downloadUrl come from the query.
        if (scheme.startsWith("mares")) {//小程序js资源
            return new BridgeLocalOfflineModel(uri.getLastPathSegment(),
                    uri.getQueryParameter("version"),
                    uri.getQueryParameter("downloadUrl"),
                    UrlType.MINI_APP_JS);
        }
        final String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (host.endsWith(".miniapp")) { //小程序子包,single domain: xxxxxxxxxx.miniapp
            String[] keys = host.split("\\.");
            if (keys.length != 2) {
                return null;
            }
            return new BridgeLocalOfflineModel(keys[0], uri.getPath(), UrlType.MINI_APP);
        }
        if (!host.startsWith("local-offline")) {
            return null;
        }
        // 主包；
        if (TextUtils.equals(host, "local-offline")) {
            String filePath = uri.getPath();
            final String lastPath = host + (TextUtils.isEmpty(filePath) ? "" : filePath);
            //完整url
            String urlStr = lastPath.replace("local-offline" + "/", "");
            if (TextUtils.isEmpty(urlStr)) {
                return null;
            }
            String[] keys = urlStr.split("/");
            if (keys.length > 0) {
                return new BridgeLocalOfflineModel(keys[0], urlStr.substring(keys[0].length()), UrlType.FAST_APP);
            }
        } else {
            String[] array = host.split("\\.");
            if (array.length == 2 && TextUtils.equals(array[0], "local-offline")) {// 子包；
                return new BridgeLocalOfflineModel(array[1], uri.getPath(), UrlType.FAST_APP);
            }
        }
        return null;
    }
    /**
     * 获取本地的文件地址：appKey
     */
    @Nullable
    public static File getFile(@Nullable String localUriStr) {
        BridgeLocalOfflineModel model = parse(localUriStr);
        if (model == null) {
            return null;
        }
        return model.getFile();
    }

    /**
     * 获取本地的文件地址：appKey
     */
    @Nullable
    public static String getFileUri(@Nullable String localUriStr) {
        File file = getFile(localUriStr);
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file).toString();
    }
    /**
     * 获取本地的文件地址
     */
    @Nullable
    public File getFile() {
        //参数不能为空
        if (!isValidData()) {
            return null;
        }
        //协议为other不匹配
        if (getUrlType() == UrlType.OTHER) {
            return null;
        }
        //appKey为单级目录名
        if (TextUtils.equals(getAppKey(), ".") || TextUtils.equals(getAppKey(), "..")) {
            return null;
        }
        //离线资源根目录
        String rootDir = BridgeUtil.getOpenResourcesAbsolutePath(getAppKey(), DirectoryTypeOfUpdate.OFFLINE);

        String versionCode = "";
        if (getUrlType() == UrlType.MINI_APP) {
            // MINI_APP reads its version from MiniAppCache and other types from
            // BridgeOffLineCache; both default to "0", so until a version is saved, files are
            // looked up under "<root>/0".
            versionCode = MiniAppCache.getVersionCode(getAppKey(), String.valueOf(0));
        } else {
            versionCode = BridgeOffLineCache.getHtmlVersion(getAppKey(), String.valueOf(0));
        }
        File baseDir = new File(rootDir + File.separator + versionCode);
        File file = null;
        // A MINI_APP model with an empty path resolves to the version directory, which passes the
        // check below because it equals baseDir.
        if (getUrlType() == UrlType.MINI_APP && TextUtils.isEmpty(getFilePath())) {
            file = new File(rootDir + File.separator + versionCode);
        } else {
            file = new File(new StringBuilder(rootDir)
                    .append(File.separator)
                    .append(versionCode)
                    .append(File.separator)
                    .append(getFilePath()).toString());
        }
        // The canonical comparison catches paths that climb out through ".." or links; for example
        // path "/../1/a.js" under version "2" resolves outside "<root>/2" and is turned away.
        if (!isWithinDirectory(baseDir, file)) {
            return null;
        }
        if (!file.exists()) { //文件是否存在
            return null;
        }
        return file;
    }

    /**
     * Both paths are canonicalized; appending the separator keeps "<root>/2" from accepting
     * "<root>/20/x". An IOException counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取本地的文件地址
     */
    @Nullable
    public String getFileUri() {
        File file = getFile();
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file).toString();
    }
}
