/*
 * Holds process-wide settings as static state: the application context, the app key and
 * environment, and two thresholds, each read lazily from the app's manifest meta-data and cached
 * in a static field. init must run first, because every meta-data lookup and the cache classes'
 * preferences go through the context it stores. It then loads the key and environment and throws
 * if the key is empty. The setters replace cached values directly.
 */
package com.calsalia.app.maia.sharp.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.util.SharpAppUtils;

/**
 * 初始化配置
 **/
public class SharpGlobalConfig {

    /**
     * One Gson instance shared by the caches for event JSON.
     */
    public static final Gson GSON = new Gson();

    public static String sAppKey;
    public static String sAppEnv;

    // sharp 参数
    public static final long THRESHOLD_CONTENT_LENGTH = 50 * 1024;
    /**
     * The default interval is 180000, three minutes in milliseconds; the content-length default
     * above is 51200.
     */
    public static final long THRESHOLD_INTERVAL = 3 * 60 * 1000;
    // 全局配置的阀值
    public static long sThresholdOfContentLength = 0;
    /**
     * Zero means not loaded yet; the getters read meta-data while the value is not positive.
     */
    public static long sThresholdOfInterval = 0;

    public static Context sApplicationContext;

    public static void init(Context context) {
        // The context is stored before the lookups below, since both read meta-data through it.
        SharpGlobalConfig.sApplicationContext = context.getApplicationContext();
        sAppKey = getAppKey();
        sAppEnv = getAppEnv();
        checkInit();
    }

    public static void checkInit() {
        // A missing MAIA_APP_KEY ends up as an empty string, so init throws here.
        if (TextUtils.isEmpty(sAppKey)) {
            throw new IllegalArgumentException("Please config the meta-data tag named " +
                    "MAIA_APP_KEY in your AndroidManifest.xml");

        }
    }

    public static String getAppKey() {
        if (!TextUtils.isEmpty(sAppKey))
            return sAppKey;
        Object appKey = SharpAppUtils.readMetaData(getApplicationContext(),
                "MAIA_APP_KEY");
        if (appKey != null) {
            sAppKey = String.valueOf(appKey);
        } else {
            // An empty key does not count as cached: the isEmpty check above makes the next call
            // read meta-data again.
            sAppKey = "";
        }
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static String getAppEnv() {
        if (!TextUtils.isEmpty(sAppEnv))
            return sAppEnv;
        Object appEnv = SharpAppUtils.readMetaData(getApplicationContext(),
                "MAIA_ENV");
        if (appEnv != null) {
            sAppEnv = String.valueOf(appEnv);
        } else {
            // The environment defaults to the string "0" when MAIA_ENV is absent.
            sAppEnv = String.valueOf(0);
        }
        return sAppEnv;
    }

    public static void setAppEnv(String appEnv) {
        sAppEnv = appEnv;
    }

    public static long getThresholdOfContentLength() {
        if (sThresholdOfContentLength > 0L) {
            return sThresholdOfContentLength;
        }
        Object thresholdOfContentLength = SharpAppUtils
                .readMetaData(getApplicationContext(), "MAIA_SHARP_CONTENT_LENGTH");
        if (thresholdOfContentLength != null) {
            // A non-numeric meta-data value makes parseLong throw NumberFormatException to the
            // caller.
            sThresholdOfContentLength =
                    Long.parseLong(String.valueOf(thresholdOfContentLength));
        } else {
            sThresholdOfContentLength = SharpGlobalConfig.THRESHOLD_CONTENT_LENGTH;
        }
        return sThresholdOfContentLength;
    }

    public static void setThresholdOfContentLength(long length) {
        // Zero or a negative value makes the next getter call reload from meta-data or the
        // default.
        sThresholdOfContentLength = length;
    }

    public static long getThresholdOfInterval() {
        if (sThresholdOfInterval > 0L) {
            return sThresholdOfInterval;
        }
        Object thresholdOfInterval = SharpAppUtils
                .readMetaData(getApplicationContext(), "MAIA_SHARP_INTERVAL");
        if (thresholdOfInterval != null) {
            sThresholdOfInterval =
                    Long.parseLong(String.valueOf(thresholdOfInterval));
        } else {
            sThresholdOfInterval = SharpGlobalConfig.THRESHOLD_INTERVAL;
        }
        return sThresholdOfInterval;
    }

    public static void setThresholdOfInterval(long interval) {
        sThresholdOfInterval = interval;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

}
