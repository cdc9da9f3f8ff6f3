/*
 * Keeps the time of the last report in its own private SharedPreferences file under a single key,
 * written by updateRequestTime and read by getLastRequestTime.
 */
package com.calsalia.app.maia.sharp.cache;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

/**
 * 请求缓存
 **/
@SuppressLint("ApplySharedPref")
public class SharpCacheTypeOfRequest {

    public static final String PREFS_PREPARE_REQUEST = "sharp-prefs-request";
    public static final String KEY_LAST_REPORT_TIME = "last_report_time";

    public static SharedPreferences getPrefs() {
        return SharpCacheTypeOfRequest.SharedPreferencesHolder.PREFERENCES;
    }

    public static class SharedPreferencesHolder {
        public static final SharedPreferences PREFERENCES =
                SharpGlobalConfig.getApplicationContext()
                        .getSharedPreferences(PREFS_PREPARE_REQUEST, 0);
    }

    /**
     * 更新上一次的请求提交时间
     *
     * @param time 必须是UTC时间 即时间戳
     */
    public static void updateRequestTime(long time) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong(KEY_LAST_REPORT_TIME, time);
        // commit writes synchronously, so the stored time is on disk before this returns, unlike
        // the apply calls in the cache classes.
        edit.commit();
    }

    /**
     * 获取上一次的请求提交时间
     *
     * @return 时间戳
     */
    public static long getLastRequestTime() {
        // Returns 0 when no time has been stored yet.
        return getPrefs().getLong(KEY_LAST_REPORT_TIME, 0L);
    }

}
