/*
 * Maps each kind of bridge file to a subfolder under a per-business root directory. The relative
 * root is the package name, FILE_OPEN_PATH_BRIDGE and the businessId joined by separators, and the
 * package prefix is dropped when the name is empty. getRootAbsolutePath puts FileUtils' storage
 * root in front of it, and the instance methods append the constant's fileName. getAbsolutePath
 * and getFiles create the folder when it is missing, while getPath only builds the relative
 * string.
 */
package com.calsalia.app.maia.webkit;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 类名称：BridgeDirectoryType
 * 类描述：桥接核心各业务目录管理
 */

public enum BridgeDirectoryType {
    PHOTO("photos"),
    DOWNLOAD("downloads"),
    OFFLINE("main"),
    ZIP("zips"),
    VIDEO("videos"),
    AUDIO("audios"),
    DATA("data");

    public String fileName;
    public static final String FILE_OPEN_PATH = "longfor";
    public static final String FILE_OPEN_PATH_MAIA = FILE_OPEN_PATH + File.separator + "maia";
    public static final String FILE_OPEN_PATH_BRIDGE = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";

    BridgeDirectoryType(String fileName) {
        this.fileName = fileName;
    }

    /**
     * With package "com.x.app" and businessId "b1" this gives "com.x.app/" + FILE_OPEN_PATH_BRIDGE
     * + "/b1" when the separator is "/". A null businessId becomes the literal segment "null".
     */
    public static String getRootPath(String businessId) {
        String packageName = AppUtils.getPackageName(GlobalConfig.getApplication());
        if (TextUtils.isEmpty(packageName)) {
            return FILE_OPEN_PATH_BRIDGE + File.separator + businessId;
        } else {
            return packageName + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + businessId;
        }
    }

    public static String getRootAbsolutePath(String businessId) {
        return FileUtils.getRootPath(GlobalConfig.getApplication()) + File.separator + getRootPath(businessId);
    }

    /**
     * 根据不同文件类型获取不同路径
     *
     * @return 返回路径
     */
    public String getAbsolutePath(String businessId) {
        // Creates the whole directory chain on first use. The result of mkdirs is not checked, so
        // the returned path can name a directory that could not be created.
        String path = getRootAbsolutePath(businessId) + File.separator + this.fileName;
        File saveFile = new File(path);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return saveFile.getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Goes through getAbsolutePath, so listing a type's files also creates its folder; the search
     * itself is left to BridgeFileSearcher.
     */
    public List<File> getFiles(String businessId) {
        File file = new File(getAbsolutePath(businessId));
        return BridgeFileSearcher.getFiles(file);
    }

    /**
     * Relative to the storage root and creates nothing, unlike getAbsolutePath.
     */
    public String getPath(String businessId) {
        return getRootPath(businessId) + File.separator + this.fileName;
    }
}
