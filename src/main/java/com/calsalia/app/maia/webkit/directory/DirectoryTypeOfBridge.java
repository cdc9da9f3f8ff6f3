/*
 * Maps each constant to a named subfolder under a per-app bridge root in device storage.
 * getAbsolutePath builds the full path as the storage root from FileUtils, then the package name,
 * then FILE_OPEN_PATH_BRIDGE, then the caller's dir, then fileName, and creates the folder if it
 * is missing. getFiles lists that folder through BridgeFileSearcher. getPath and getRootPath give
 * the same layout relative to the storage root and create nothing. Every path needs
 * GlobalConfig.getApplication() to be available.
 */
package com.calsalia.app.maia.webkit.directory;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.webkit.common.BridgeFileSearcher;

import java.io.File;
import java.util.List;

/**
 * 目录
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public enum DirectoryTypeOfBridge implements DirectoryType {

    /**
     * 照片
     */
    PHOTO           ("photos"),

    /**
     * 下载
     */
    DOWNLOAD        ("downloads"),

    NOCSAN          ("noscan"),

    /**
     * 视频
     */
    VIDEO           ("videos"),

    /**
     * 音频
     */
    AUDIO           ("audios"),

    /**
     * 数据文件
     */
    DATA            ("data"),

    /**
     * 数据文件
     */
    DATAS            ("datas");

    // The segments are joined with File.separator, so on Android FILE_OPEN_PATH_BRIDGE is
    // longfor/maia/LightApp.
    public static final String FILE_OPEN_PATH              = "longfor";

    public static final String FILE_OPEN_PATH_MAIA         = FILE_OPEN_PATH + File.separator + "maia";

    public static final String FILE_OPEN_PATH_BRIDGE            = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";

    // Public and not final; each constant sets it once in the constructor to the folder name it
    // appends.
    public String              fileName;

    DirectoryTypeOfBridge(String fileName) {
        this.fileName = fileName;
    }


    /**
     * 获取文件的绝对路径
     *
     * @return 文件的绝对路径
     */
    @Override
    public String getAbsolutePath(String dir) {
        // Example: with dir "app1", PHOTO resolves to <storage
        // root>/<package>/longfor/maia/LightApp/app1/photos.
        File file = new File(getRootAbsolutePath(dir) + File.separator + getFileName());

        // The mkdirs result is not checked, so the same path is returned whether or not the folder
        // could be created.
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * 获取目录的下的所有文件
     *
     * @return 该目录的下所有文件
     */
    @Override
    public List<File> getFiles(String dir) {
        // Goes through getAbsolutePath, so listing a folder also creates it if it is absent.
        return BridgeFileSearcher.getFiles(getAbsolutePath(dir));
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    // Relative form of getAbsolutePath, for example <package>/longfor/maia/LightApp/app1/photos.
    // Nothing is created on disk.
    public String getPath(String dir) {
        return getRootPath(dir) + File.separator + getFileName();
    }

    /**
     * 获取目录类型的根目录
     *
     * @return 根目录
     */
    public static String getRootAbsolutePath(String dir) {
        // Absolute root is FileUtils.getRootPath(application) joined with the relative root from
        // getRootPath.
        return FileUtils.getRootPath(GlobalConfig.getApplication()) + File.separator + getRootPath(dir);
    }

    public static String getRootPath(String dir) {
        return AppUtils.getPackageName(GlobalConfig.getApplication()) + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + dir;
    }
}
