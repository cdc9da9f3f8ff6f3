/*
 * Stores offline HTML package version strings per key in two private SharedPreferences files, a
 * main one and a temporary one, each created on first use. The stored key is "html_version_" plus
 * the absolute hash code of the caller's key, so the original key is never stored and keys with
 * equal hashes share one entry. Every write goes through submit, which calls apply. clearAll
 * empties both files.
 */
package com.calsalia.app.maia.webkit.offline;

import android.content.Context;
import android.content.SharedPreferences;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * @描述: 离线包缓存
 */
public class BridgeOffLineCache {

    public static final String PREFS_PATH = "bridge\u2014offline-prefs";

    public static final String PREFS_TEMP_PATH = "bridge\u2014offline-temp-prefs";

    public static final String KEY_HTML_VERSION = "html_version";

    public static final String KEY_SPLIT = "_";

    /**
     * Created on the first getPrefs call and reused afterwards.
     */
    public static SharedPreferences sPrefs;

    public static SharedPreferences sTempPrefs;

    public static SharedPreferences getPrefs() {
        if (null == sPrefs) {
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    public static SharedPreferences getTempPrefs() {
        if (null == sTempPrefs) {
            sTempPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_TEMP_PATH, Context.MODE_PRIVATE);
        }
        return sTempPrefs;
    }

    public static void clearAll() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        submit(editor);

        editor = getTempPrefs().edit();
        editor.clear();
        submit(editor);
    }

    public static void saveHtmlVersion(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // For example a key whose hashCode is -5 is stored as "html_version_5"; a key hashing to 5
        // maps to the same entry.
        editor.putString(new StringBuilder()
                .append(KEY_HTML_VERSION)
                .append(KEY_SPLIT)
                .append(Math.abs(key.hashCode())).toString(), value);
        submit(editor);
    }

    /**
     * Must build the key exactly as saveHtmlVersion does; returns defaultValue when no entry
     * exists.
     */
    public static String getHtmlVersion(String key, String defaultValue) {
        return getPrefs().getString(new StringBuilder()
                .append(KEY_HTML_VERSION)
                .append(KEY_SPLIT)
                .append(Math.abs(key.hashCode())).toString(), defaultValue);
    }

    /**
     * Same key scheme as saveHtmlVersion, written to the temporary file instead.
     */
    public static void saveTempHtmlVersion(String key, String value) {
        SharedPreferences.Editor editor = getTempPrefs().edit();
        editor.putString(new StringBuilder()
                .append(KEY_HTML_VERSION)
                .append(KEY_SPLIT)
                .append(Math.abs(key.hashCode())).toString(), value);
        submit(editor);
    }

    public static String getTempHtmlVersion(String key, String defaultValue) {
        return getTempPrefs().getString(new StringBuilder()
                .append(KEY_HTML_VERSION)
                .append(KEY_SPLIT)
                .append(Math.abs(key.hashCode())).toString(), defaultValue);
    }

    public static void submit(SharedPreferences.Editor editor) {
        // apply updates the in-memory map at once and writes to disk in the background, so later
        // reads see the value right away.
        editor.apply();
    }
}
