/*
 * Persists per-mini-app metadata in two SharedPreferences files, a main file and a temp file, with
 * keys built as prefix plus "_" plus the mini app key, such as "mini_name_abc". Both files use the
 * same key names, so each getX and getTempX pair reads separate values. The test version code
 * lives only in the main file. The list of JS SDK versions is one JSON array under a single key in
 * the temp file, shared by all mini apps. Every write goes through submit.
 */
package com.calsalia.app.maia.webkit.mini.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MiniAppCache {
    public static final String PREFS_PATH = "miniapp-prefs";
    public static final String PREFS_TEMP_PATH = "miniapp-temp-prefs";
    public static final String PREFS_TEST_PATH = "miniapp-test-prefs";
    public static final String KEY_VERSION_CODE = "mini_version_code";
    public static final String KEY_VERSION_TYPE = "mini_version_type";
    public static final String KEY_TEST_VERSION_CODE = "mini_test_version_code";
    public static final String KEY_JS_SDK_VERSION_CODE = "mini_js_sdk_version_code";
    public static final String KEY_ICON = "mini_icon";
    public static final String KEY_NAME = "mini_name";
    public static final String KEY_URL = "mini_url";
    public static final String KEY_SPLIT = "_";

    /**
     * Created from the application context on the first getPrefs call and reused afterwards.
     */
    public static SharedPreferences sPrefs;

    public static SharedPreferences sTempPrefs;

    public static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH, Context.MODE_PRIVATE);

        }
        return sPrefs;
    }

    public static SharedPreferences getTempPrefs() {
        if (sTempPrefs == null) {
            sTempPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_TEMP_PATH, Context.MODE_PRIVATE);

        }
        return sTempPrefs;
    }

    /**
     * apply updates the in-memory values at once and writes to disk asynchronously, reporting no
     * success or failure.
     */
    public static void submit(Editor editor) {
        editor.apply();
    }

    /**
     * Wipes every mini app's entries in both files, including the shared JS SDK version list.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        submit(editor);
        editor = getTempPrefs().edit();
        editor.clear();
        submit(editor);
    }

    /**
     * The default is returned when nothing is stored; MiniAppManager passes 0, so an app with no
     * stored type counts as type 0.
     */
    public static int getVersionType(String miniAppKey, int miniVersionType) {
        return getPrefs().getInt(KEY_VERSION_TYPE + KEY_SPLIT + miniAppKey, miniVersionType);
    }

    public static void saveVersionType(String miniAppKey, int miniVersionType) {
        Editor editor = getPrefs().edit();
        editor.putInt(KEY_VERSION_TYPE + KEY_SPLIT + miniAppKey, miniVersionType);
        submit(editor);
    }

    public static int getTempVersionType(String miniAppKey, int miniVersionType) {
        return getTempPrefs().getInt(KEY_VERSION_TYPE + KEY_SPLIT + miniAppKey, miniVersionType);
    }

    public static void saveTempVersionType(String miniAppKey, int miniVersionType) {
        Editor editor = getTempPrefs().edit();
        editor.putInt(KEY_VERSION_TYPE + KEY_SPLIT + miniAppKey, miniVersionType);
        submit(editor);
    }

    public static String getVersionCode(String miniAppKey, String miniVersionCode) {
        return getPrefs().getString(KEY_VERSION_CODE + KEY_SPLIT + miniAppKey, miniVersionCode);
    }

    public static void saveVersionCode(String miniAppKey, String miniVersionCode) {
        Editor editor = getPrefs().edit();
        editor.putString(KEY_VERSION_CODE + KEY_SPLIT + miniAppKey, miniVersionCode);
        submit(editor);
    }

    /**
     * MiniAppManager reads this with default "0" as the old version for statistics.
     */
    public static String getTempVersionCode(String miniAppKey, String miniVersionCode) {
        return getTempPrefs().getString(KEY_VERSION_CODE + KEY_SPLIT + miniAppKey, miniVersionCode);
    }

    public static void saveTempVersionCode(String miniAppKey, String miniVersionCode) {
        Editor editor = getTempPrefs().edit();
        editor.putString(KEY_VERSION_CODE + KEY_SPLIT + miniAppKey, miniVersionCode);
        submit(editor);
    }

    public static String getTestVersionCode(String miniAppKey, String version) {
        return getPrefs().getString(KEY_TEST_VERSION_CODE + KEY_SPLIT + miniAppKey, version);
    }

    public static void saveTestVersionCode(String miniAppKey, String version) {
        Editor editor = getPrefs().edit();
        editor.putString(KEY_TEST_VERSION_CODE + KEY_SPLIT + miniAppKey, version);
        submit(editor);
    }

    /**
     * The argument is the raw default used when the key is absent. A null parse result or any
     * exception yields a new empty list, so the result is never null.
     */
    public static List<String> getJsSdkVersionCode(String version) {
        String jsSdkVersion = getTempPrefs().getString(KEY_JS_SDK_VERSION_CODE, version);
        try {
            List<String> jsSdkVersions = JsonUtils.fromJson(jsSdkVersion, new TypeToken<List<String>>() {
            }.getType());
            if (jsSdkVersions == null) {
                jsSdkVersions = new ArrayList<>();
            }
            return jsSdkVersions;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static void saveJsSdkVersionCode(String version) {
        // Reads the stored list and appends without removing duplicates; for example ["1.0"] plus
        // "1.1" is stored as ["1.0","1.1"].
        List<String> versions = getJsSdkVersionCode(String.valueOf(0));
        if (versions == null) {
            versions = new ArrayList<>();
        }
        versions.add(version);
        Editor editor = getTempPrefs().edit();
        editor.putString(KEY_JS_SDK_VERSION_CODE, JsonUtils.toJson(versions));
        submit(editor);
    }

    /**
     * Name, icon and URL are stored as plain strings per mini app, with the caller's default
     * returned when absent; MiniAppManager overwrites name and icon only when none is stored or
     * the version type is 0.
     */
    public static String getName(String miniAppKey, String miniName) {
        return getPrefs().getString(KEY_NAME + KEY_SPLIT + miniAppKey, miniName);
    }

    public static void saveName(String miniAppKey, String miniName) {
        Editor editor = getPrefs().edit();
        editor.putString(KEY_NAME + KEY_SPLIT + miniAppKey, miniName);
        submit(editor);
    }

    public static String getTempName(String miniAppKey, String miniTempName) {
        return getTempPrefs().getString(KEY_NAME + KEY_SPLIT + miniAppKey, miniTempName);
    }

    public static void saveTempName(String miniAppKey, String miniTempName) {
        Editor editor = getTempPrefs().edit();
        editor.putString(KEY_NAME + KEY_SPLIT + miniAppKey, miniTempName);
        submit(editor);
    }

    public static String getIcon(String miniAppKey, String miniIcon) {
        return getPrefs().getString(KEY_ICON + KEY_SPLIT + miniAppKey, miniIcon);
    }

    public static void saveIcon(String miniAppKey, String miniIcon) {
        Editor editor = getPrefs().edit();
        editor.putString(KEY_ICON + KEY_SPLIT + miniAppKey, miniIcon);
        submit(editor);
    }

    public static String getTempIcon(String miniAppKey, String miniTempIcon) {
        return getTempPrefs().getString(KEY_ICON + KEY_SPLIT + miniAppKey, miniTempIcon);
    }

    public static void saveTempIcon(String miniAppKey, String miniTempIcon) {
        Editor editor = getTempPrefs().edit();
        editor.putString(KEY_ICON + KEY_SPLIT + miniAppKey, miniTempIcon);
        submit(editor);
    }

    /**
     * The URL is kept only in the main file; there is no temp counterpart.
     */
    public static String getMiniUrl(String miniAppKey, String miniUrl) {
        return getPrefs().getString(KEY_URL + KEY_SPLIT + miniAppKey, miniUrl);
    }

    public static void saveMiniUrl(String miniAppKey, String miniUrl) {
        Editor editor = getPrefs().edit();
        editor.putString(KEY_URL + KEY_SPLIT + miniAppKey, miniUrl);
        submit(editor);
    }
}
