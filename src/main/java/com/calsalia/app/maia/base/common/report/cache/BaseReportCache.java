/*
 * Gives each report cache its own private SharedPreferences file, opened lazily on first use. The
 * file name joins the prefs name, "prefs" and the subclass's cache type with "-", so prefs name
 * "x" with type 1 opens "x-prefs-1", keeping cache types apart.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.config.GlobalConfig;

public abstract class BaseReportCache {

    public static final String PREFS_PREPARE = "prefs", PREFS_SPLIT = "-";
    public static final Gson GSON = new Gson();

    public String mPrefsName;

    public SharedPreferences mPrefs;

    public BaseReportCache(String prefsName) {
        this.mPrefsName = prefsName;
    }

    public abstract int getCacheType();

    /**
     * Opens the file once and reuses it; because getCacheType feeds the file name, a subclass must
     * return the same value on every call.
     */
    public SharedPreferences getPrefs() {
        if (mPrefs == null) {
            mPrefs = GlobalConfig.getApplication().getSharedPreferences(mPrefsName + PREFS_SPLIT + PREFS_PREPARE + PREFS_SPLIT + getCacheType(), Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

}
