/*
 * Returns a root directory path for each storage type. DEFAULT is the shared external storage
 * root, whatever the context. SANDBOX is the app's internal files directory.
 */
package com.calsalia.app.maia.base.common;

import android.content.Context;
import android.os.Environment;

/**
 * 文件根目录类型：DEFAULT为外部存储根目录(其下再按包名区分)，SANDBOX为应用私有目录
 */
public enum RootFileType {
    DEFAULT {
        @Override
        public String getAbsolutePath(Context context) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    },
    SANDBOX {
        @Override
        public String getAbsolutePath(Context context) {
            // Only this case reads the context, so here it must not be null.
            return context.getFilesDir().getAbsolutePath();
        }
    };

    public abstract String getAbsolutePath(Context context);
}
