/*
 * Wrapper over one private preferences file: writes are typed by the runtime class of the value,
 * reads return strings.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SharePreferenceUtils {
    public static final String FILE_NAME = "maia_base_prefs";

    private static SharedPreferences getPrefs(Context context) {
        // The file name is shared by all callers, so keys are global across the app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存，其他类型保存为字符串
     */
    public static void put(Context context, String key, Object value) {
        // Each call opens its own editor and applies a single change.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types, such as Double, are stored as text (3.5 becomes "3.5"). A null value
            // removes the key, as putString does with null.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // Throws ClassCastException if the key was stored as a non-string type, for example by put
        // with an Integer.
        return getPrefs(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
