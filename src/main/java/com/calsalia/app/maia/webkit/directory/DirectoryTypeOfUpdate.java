/*
 * Maps each constant to a subfolder for offline packages, downloaded archives or script files,
 * under a bridge root whose base depends on the configured RootFileType. getRootFileType reads the
 * type from BridgeManager's web kit config and uses DEFAULT when none is set. getRootPath and
 * getRootAbsolutePath both call it, so relative and absolute paths stay consistent.
 * getAbsolutePath creates the folder on demand, and getFiles lists it through BridgeFileSearcher.
 */
package com.calsalia.app.maia.webkit.directory;

import com.calsalia.app.maia.base.common.RootFileType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.webkit.common.BridgeFileSearcher;
import com.calsalia.app.maia.webkit.common.BridgeManager;

import java.io.File;
import java.util.List;

/**
 * 目录
 *
 */
public enum DirectoryTypeOfUpdate implements DirectoryType {

    /**
     * 离线包的文件夹
     */
    OFFLINE("main"),

    /**
     * 下载的离线包压缩文件
     */
    ZIP("zips"),

    /**
     * 自定义js通信文件
     */
    JSSDK("jssdk");

    public static final String FILE_OPEN_PATH              = "longfor";

    public static final String FILE_OPEN_PATH_MAIA         = FILE_OPEN_PATH + File.separator + "maia";

    public static final String FILE_OPEN_PATH_BRIDGE            = FILE_OPEN_PATH_MAIA + File.separator + "LightApp";

    /**
     * Folder name appended under the root; assigned once per constant by the constructor.
     */
    public String              fileName;

    DirectoryTypeOfUpdate(String fileName) {
        this.fileName = fileName;
    }


    /**
     * 获取文件的绝对路径
     *
     * @return 文件的绝对路径
     */
    @Override
    public String getAbsolutePath(String dir) {
        // Example: with dir "app1" and the DEFAULT type, ZIP resolves to <DEFAULT
        // base>/<package>/longfor/maia/LightApp/app1/zips.
        File file = new File(getRootAbsolutePath(dir) + File.separator + getFileName());

        // The mkdirs result is ignored, so the returned path does not show whether creation
        // succeeded.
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
        // Calls getAbsolutePath first, so listing also creates a missing folder.
        return BridgeFileSearcher.getFiles(getAbsolutePath(dir));
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Relative path with no disk access. Its form follows getRootPath and therefore the configured
     * root type.
     */
    public String getPath(String dir) {
        return getRootPath(dir) + File.separator + getFileName();
    }

    /**
     * 获取目录类型的根目录
     *
     * @return 根目录
     */
    public static String getRootAbsolutePath(String dir) {
        // The base directory comes from the chosen RootFileType rather than from FileUtils as in
        // the bridge enum.
        return getRootFileType().getAbsolutePath(GlobalConfig.getApplication()) + File.separator + getRootPath(dir);
    }

    public static RootFileType getRootFileType(){
        // Read on every call, so a change to the config's rootFileType takes effect on later path
        // lookups.
        RootFileType rootFileType=BridgeManager.getInstance().getWebKitConfig().rootFileType;
        if(rootFileType==null){
            rootFileType=RootFileType.DEFAULT;
        }
        return rootFileType;
    }

    public static String getRootPath(String dir) {
        // Only DEFAULT inserts the package-name segment. With "app1", DEFAULT gives
        // <package>/longfor/maia/LightApp/app1, while any other type gives
        // longfor/maia/LightApp/app1.
        if(getRootFileType()==RootFileType.DEFAULT){
            return AppUtils.getPackageName(GlobalConfig.getApplication()) + File.separator + FILE_OPEN_PATH_BRIDGE + File.separator + dir;
        }else {
            return  FILE_OPEN_PATH_BRIDGE + File.separator + dir;
        }

    }
}
