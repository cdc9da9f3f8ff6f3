/*
 * Keeps analytics events that wait for upload in a private SharedPreferences file, one entry per
 * event, keyed by its event time as a decimal string and stored as Gson JSON. The save methods
 * give a generated time to events whose time is not positive. getPreSummitDataList parses every
 * string entry and sorts the events newest first, and deletePreSummitData drops the ones with
 * matching times and rewrites the rest. Because the key is the event time, two events with the
 * same time overwrite each other.
 */
package com.calsalia.app.maia.sharp.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Description: 埋点待上传缓存<p>
 */
@SuppressLint("ApplySharedPref")
public class SharpCache {

    public static final String PREFS_PATH = "sharp-prefs";

    /**
     * 得到SharedPreferences的单例
     *
     * @return 单例
     */
    public static SharedPreferences getPrefs() {
        return SharpCache.SharedPreferencesHolder.PREFERENCES;
    }

    /**
     * 清空所有上传前的事件埋点数据
     */
    public static void clearAllPreSummitData() {
        // clear removes every entry in the file, not only event entries; apply writes to disk
        // asynchronously.
        Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 删除上传前的事件埋点数据
     *
     * @param sharpCacheItemModelList 需要删除的事件数据
     */
    public static void deletePreSummitData(List<SharpCacheItemModel> sharpCacheItemModelList) {
        // A null or empty list is a no-op.
        if (sharpCacheItemModelList == null || sharpCacheItemModelList.size() <= 0) {
            return;
        }

        List<SharpCacheItemModel> sharpCacheItemModelListAll = getPreSummitDataList();
        if (sharpCacheItemModelListAll == null || sharpCacheItemModelListAll.size() <= 0) {
            return;
        }

        List<SharpCacheItemModel> waitRemoveItemModelList = new ArrayList<>();
        for (int i = 0; i < sharpCacheItemModelList.size(); i++) {
            SharpCacheItemModel item = sharpCacheItemModelList.get(i);
            if (item == null) {
                continue;
            }
            for (int i1 = 0; i1 < sharpCacheItemModelListAll.size(); i1++) {
                SharpCacheItemModel item1 = sharpCacheItemModelListAll.get(i1);
                if (item1 == null) {
                    continue;
                }
                // Events match by event time alone, so every stored event with that time is
                // removed.
                if (item1.getEventTime() == item.getEventTime()) {
                    // 找到对应的数据item，需要从总的数组中删除
                    waitRemoveItemModelList.add(item1);
                }
            }
        }

        // The entries to remove are objects taken from this same list, so removeAll finds them
        // even under identity equality.
        sharpCacheItemModelListAll.removeAll(waitRemoveItemModelList);

        // The clear and the rewrite are separate edits applied in order, so the surviving events
        // written next become the only entries.
        clearAllPreSummitData();

        Editor editor = getPrefs().edit();
        // 重新写入剩余数据
        for (int i1 = 0; i1 < sharpCacheItemModelListAll.size(); i1++) {
            SharpCacheItemModel item = sharpCacheItemModelListAll.get(i1);
            if (item == null) {
                continue;
            }
            Gson gson = new Gson();
            editor.putString(String.valueOf(item.getEventTime()), gson.toJson(item));
        }
        editor.apply();
    }

    /**
     * 获取上传前的事件埋点数据列表,
     * 此列表是按照时间从大到小排序
     *
     * @return List<SharpCacheItemModel> 事件数据列表
     */
    public static List<SharpCacheItemModel> getPreSummitDataList() {
        // Entries whose value is not a String, or whose JSON fails to parse, are skipped.
        Map<String, ?> preSummitData = getPrefs().getAll();
        if (preSummitData == null || preSummitData.isEmpty()) {
            return new ArrayList<>();
        }

        List<SharpCacheItemModel> sharpCacheItemModelList = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entrySet = preSummitData.entrySet();
        for (Map.Entry<String, ?> entry : entrySet) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    SharpCacheItemModel sharpCacheItemModel = null;
                    try {
                        Gson gson = new Gson();
                        sharpCacheItemModel = gson.fromJson(((String) value), SharpCacheItemModel.class);
                    } catch (Exception ignored) {
                    }
                    if (sharpCacheItemModel == null) {
                        continue;
                    }
                    sharpCacheItemModelList.add(sharpCacheItemModel);
                }
            }
        }

        // Sorts in descending time order without subtracting, which avoids long overflow; times
        // 1000, 3000 and 2000 come out as 3000, 2000 and 1000.
        Collections.sort(sharpCacheItemModelList, new Comparator<SharpCacheItemModel>() {
            @Override
            public int compare(SharpCacheItemModel sharpCacheItemModel, SharpCacheItemModel t1) {
                long time1 = sharpCacheItemModel.getEventTime();
                long time2 = t1.getEventTime();
                if (time2 > time1) {
                    // 后一个比较大，排在前面
                    return 1;
                } else if (time2 < time1) {
                    // 前一个比较大，排在前面
                    return -1;
                } else {
                    // 相等
                    return 0;
                }
            }
        });

        return sharpCacheItemModelList;
    }

    /**
     * 保存一条上传前的事件数据
     *
     * @param sharpCacheItemModel 事件数据
     */
    public static void savePreSummitData(SharpCacheItemModel sharpCacheItemModel) {
        if (sharpCacheItemModel == null) {
            return;
        }

        if (sharpCacheItemModel.getEventTime() <= 0) {
            // Times of zero or below are replaced in place, so the caller's object also gets the
            // new time.
            sharpCacheItemModel.setEventTime(nextGeneratedTime(System.currentTimeMillis()));
        }

        Editor editor = getPrefs().edit();
        Gson gson = new Gson();
        // Writing to an existing key replaces the event already stored under that time.
        editor.putString(String.valueOf(sharpCacheItemModel.getEventTime()), gson.toJson(sharpCacheItemModel));
        editor.apply();
    }

    /**
     * 保存多条上传前的事件数据
     *
     * @param sharpCacheItemModelList 事件数据
     */
    public static void savePreSummitData(List<SharpCacheItemModel> sharpCacheItemModelList) {
        if (sharpCacheItemModelList == null || sharpCacheItemModelList.size() <= 0) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        Editor editor = getPrefs().edit();
        for (int i = 0; i < sharpCacheItemModelList.size(); i++) {
            SharpCacheItemModel item = sharpCacheItemModelList.get(i);
            if (item == null) {
                continue;
            }
            if (item.getEventTime() <= 0) {
                // Adding the index gives distinct keys within one batch: with nowTime 1000, items
                // without a time get 1000, 1001 and 1002. A null item still uses up its index.
                // A generated time is also kept above the last one generated in this process.
                item.setEventTime(nextGeneratedTime(nowTime + i));
            }
            Gson gson = new Gson();
            editor.putString(String.valueOf(item.getEventTime()), gson.toJson(item));
        }
        editor.apply();
    }

    /**
     * The last time generated in this process; it starts at 0 and is not saved.
     */
    private static long sLastGeneratedTime;

    /**
     * Returns the candidate unless it is not above the last generated time, and then returns that
     * time plus one. For example, with last 1002, candidate 1000 gives 1003 and candidate 1005
     * gives 1005. It is synchronized, so concurrent callers get distinct values.
     */
    private static synchronized long nextGeneratedTime(long candidate) {
        long time = candidate > sLastGeneratedTime ? candidate : sLastGeneratedTime + 1;
        sLastGeneratedTime = time;
        return time;
    }

    public static class SharedPreferencesHolder {
        /**
         * Built on the first getPrefs call, so SharpGlobalConfig must already hold the application
         * context by then.
         */
        public static final SharedPreferences PREFERENCES = SharpGlobalConfig
                .getApplicationContext()
                .getSharedPreferences(SharpCache.PREFS_PATH, Context.MODE_PRIVATE);
    }
}
