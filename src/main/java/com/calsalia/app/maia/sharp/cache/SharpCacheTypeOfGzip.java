/*
 * Persists already-compressed request payloads as strings in their own private SharedPreferences
 * file, keyed by an event time in milliseconds as a decimal string. Values are stored exactly as
 * given, so reading rebuilds each model from its key and value alone, newest first. The size
 * method sums the stored strings without decoding them. As in the event cache, one time maps to
 * one entry, and a later save with the same time replaces the earlier one.
 */
package com.calsalia.app.maia.sharp.cache;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheGzipModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gzip缓存
 **/
@SuppressLint("ApplySharedPref")
public class SharpCacheTypeOfGzip {

    public static final String PREFS_PREPARE_GZIP = "sharp-prefs-gzip";

    public static SharedPreferences getPrefs() {
        return SharpCacheTypeOfGzip.SharedPreferencesHolder.PREFERENCES;
    }

    public static class SharedPreferencesHolder {
        public static final SharedPreferences PREFERENCES =
                SharpGlobalConfig.getApplicationContext()
                        .getSharedPreferences(PREFS_PREPARE_GZIP, 0);
    }

    /**
     * 获取预提交事件数据总大小
     */
    public static long getPreSummitDataContentLength() {
        long length = 0L;
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) {
            return length;
        }
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) continue;
            Object value = entry.getValue();
            if (!(value instanceof String)) continue;
            String gzipString = (String) value;
            // The byte count of each string in the platform default charset is summed over all
            // string entries: strings of 10 and 25 bytes give 35.
            length += gzipString.getBytes().length;
        }
        return length;
    }

    /**
     * 获取一个真实的预提交GZIP数据
     */
    public static List<SharpCacheGzipModel> getPreSummitDataList() {
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) {
            return new ArrayList<>();
        }
        List<SharpCacheGzipModel> list = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            // 过滤Key为Null的数据
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) continue;

            // 过滤Value类型不兼容的数据
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            try {
                SharpCacheGzipModel model = new SharpCacheGzipModel();
                // A key that is not a decimal long throws here; that entry is logged and skipped.
                model.setEventTime(Long.parseLong(key));
                model.setGzipString((String) value);
                list.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Descending by event time, so the newest payload comes first.
        Collections.sort(list, new Comparator<SharpCacheGzipModel>() {
            @Override
            public int compare(SharpCacheGzipModel o1, SharpCacheGzipModel o2) {
                long t1 = o1.getEventTime();
                long t2 = o2.getEventTime();
                if (t2 > t1) {
                    return 1;
                } else if (t2 < t1) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * 保存预提交事件数据
     *
     * @param model (预提交的事件数据类)
     */
    public static void savePreSummitData(SharpCacheGzipModel model) {
        if (model == null) {
            return;
        }
        // 保存时间处理(单位:毫秒)
        if (model.getEventTime() <= 0) {
            // An unset time becomes the current millisecond, which is also the key, so two saves
            // in one millisecond share an entry.
            model.setEventTime(System.currentTimeMillis());
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(String.valueOf(model.getEventTime()),
                model.getGzipString());
        edit.apply();
    }

    /**
     * 删除提交成功的预提交事件数据
     */
    public static void deletePreSummitData(SharpCacheGzipModel model) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Removes the entry whose key is this model's time; other entries are untouched.
        editor.remove(String.valueOf(model.getEventTime()));
        editor.apply();
    }

    /**
     * 清除所有缓存事件
     */
    public static void clearAll() {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.clear();
        edit.apply();
    }
}
