/*
 * Helper that makes sure a directory path exists.
 */
package com.calsalia.app.maia.webkit.download;

import java.io.File;

/**
 * 下载目录工具
 */
public class FileUtils {

    /**
     * 目录存在返回true，不存在则创建，创建成功返回true；同名文件存在返回false
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) return false;
        File file = new File(dirPath);
        // mkdirs also creates missing parents, for example a/b/c when only a exists.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }
}
