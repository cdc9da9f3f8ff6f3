/*
 * Extends the updater library's UpdateConfig to fill in defaults: the file name "AppUpdater.apk"
 * when none is set, and a download directory under the device's storage root when no path is set.
 * getPath also creates the directory it returns if that directory does not exist yet.
 */
package com.calsalia.app.appupdater;

import android.os.Build;
import android.text.TextUtils;

import com.king.app.updater.UpdateConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.core.util.FileUtils;

import java.io.File;

public class MaiaAppUpdateConfig extends UpdateConfig {

    /**
     * Added as it stands as the last segment of the built path, for example
     * root/pkg/AppUpdater/<appDirName>.
     */
    public String appDirName;//更新包所在的文件夹

    @Override
    public String getFilename() {
        if (TextUtils.isEmpty(super.getFilename())) {
            return "AppUpdater.apk";
        } else {
            return super.getFilename();
        }
    }

    @Override
    public String getPath() {
        String parentFile = super.getPath();
        if (TextUtils.isEmpty(parentFile)) {
            StringBuilder sb = new StringBuilder();
            // Above Android 10 (Q) the phone root path is used. Below that, the package name is
            // added under the root path when it is not empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                sb.append(FileUtils.getRootPathOnPhone(GlobalConfig.getApplication()).getAbsolutePath());
            } else {
                String pkgName = AppUtils.getPackageName(GlobalConfig.getApplication());
                if (TextUtils.isEmpty(pkgName)) {
                    sb.append(FileUtils.getRootPath(GlobalConfig.getApplication()).getAbsolutePath());
                } else {
                    sb.append(FileUtils.getRootPath(GlobalConfig.getApplication()).getAbsolutePath()).append(File.separator).append(pkgName);
                }
            }
            parentFile = sb.append(File.separator).append("AppUpdater").append(File.separator).append(appDirName).toString();
        }
        // Runs for a path given to the superclass as well as for one built here, and creates any
        // missing parent directories.
        File file = new File(parentFile);
        if (!file.exists()) {
            file.mkdirs();
        }
        return parentFile;
    }
}
