/*
 * Reads one value from the application's meta-data bundle in the manifest.
 */
package app.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public final class MetaDataUtils {

    /**
     * @return 值, 不存在时为null
     */
    public static Object getMetaData(Context context, String key) {
        try {
            // Returns null when the package lookup fails, when the app has no meta-data bundle, or
            // when the key is missing.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
