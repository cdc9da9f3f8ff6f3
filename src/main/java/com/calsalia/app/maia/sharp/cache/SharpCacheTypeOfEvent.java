/*
 * Persists events waiting to be sent in their own private SharedPreferences file, one JSON string
 * per event, keyed by the event time in milliseconds as a decimal string. The save methods fill in
 * a missing time before writing. getPreSummitDataList parses every entry back and orders it newest
 * first, and the size and list-delete methods build on that list. Because the key is the time, two
 * events with the same time share one entry and the later write replaces the earlier. The first
 * call needs SharpGlobalConfig's application context to be set already.
 */
package com.calsalia.app.maia.sharp.cache;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.calsalia.app.maia.sharp.util.SharpNetRequestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 事件缓存
 **/
@SuppressLint("ApplySharedPref")
public class SharpCacheTypeOfEvent {

    public static final String PREFS_PREPARE_EVENT = "sharp-prefs-event";

    public static SharedPreferences getPrefs() {
        return SharedPreferencesHolder.PREFERENCES;
    }

    /**
     * The holder class is initialised on the first read of PREFERENCES, so the file is opened only
     * when getPrefs is first called; mode 0 is MODE_PRIVATE.
     */
    public static class SharedPreferencesHolder {
        public static final SharedPreferences PREFERENCES =
                SharpGlobalConfig.getApplicationContext().
                        getSharedPreferences(PREFS_PREPARE_EVENT, 0);
    }

    /**
     * 获取预提交事件数据总大小
     */
    public static long getPreSummitDataContentLength() {
        List<SharpCacheEventModel> models = getPreSummitDataList();
        if (models.isEmpty()) {
            return 0L;
        }
        // Measures the compressed request body built from the whole list, not the raw stored JSON;
        // a null body counts as 0.
        byte[] bytes = SharpNetRequestUtils.buildCompressedRequestBody(models);
        if (bytes == null) return 0;
        return bytes.length;
    }

    /**
     * 获取预提交事件数据
     */
    public static List<SharpCacheEventModel> getPreSummitDataList() {
        Map<String, ?> map = getPrefs().getAll();
        if (map == null || map.isEmpty()) {
            return new ArrayList<>();
        }
        List<SharpCacheEventModel> list = new ArrayList<>();
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) continue;
            Object result = entry.getValue();
            // Non-string values and entries whose JSON fails to parse are skipped silently, so one
            // bad entry does not stop the rest from loading.
            if (!(result instanceof String)) continue;
            SharpCacheEventModel model = null;
            try {
                model = SharpGlobalConfig.GSON
                        .fromJson((String) result, SharpCacheEventModel.class);
            } catch (Exception e) {
            }
            if (model == null) continue;
            list.add(model);
        }
        // Descending by event time: stored times 100, 300 and 200 come back as 300, 200, 100.
        Collections.sort(list, new Comparator<SharpCacheEventModel>() {
            @Override
            public int compare(SharpCacheEventModel o1, SharpCacheEventModel o2) {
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
     * 保存预提交批量事件
     *
     * @param models 预提交事件
     */
    public static void savePreSummitData(List<SharpCacheEventModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        for (int i = 0; i < models.size(); i++) {
            SharpCacheEventModel model = models.get(i);
            if (model == null) continue;
            // A missing time becomes now plus the index, so unset items in one batch get distinct
            // keys: with now at 1000, items at indexes 0 and 2 get 1000 and 1002.
            if (model.getEventTime() <= 0) {
                model.setEventTime(System.currentTimeMillis() + i);
            }
            edit.putString(String.valueOf(model.getEventTime()),
                    SharpGlobalConfig.GSON.toJson(model));
        }
        // apply updates the in-memory map at once and queues the disk write asynchronously.
        edit.apply();
    }


    /**
     * 保存预提交事件数据
     *
     * @param model (预提交的事件数据类)
     */
    public static void savePreSummitData(SharpCacheEventModel model) {
        if (model == null) {
            return;
        }
        // 保存时间处理(单位:毫秒)
        if (model.getEventTime() <= 0) {
            // Without the index offset used by the batch save, two events saved in the same
            // millisecond overwrite each other.
            model.setEventTime(System.currentTimeMillis());
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(String.valueOf(model.getEventTime()),
                SharpGlobalConfig.GSON.toJson(model));
        edit.apply();
    }

    /**
     * 删除提交成功的预提交事件数据
     */
    public static void deletePreSummitData(List<SharpCacheEventModel> needDeleteEvents) {
        if (needDeleteEvents == null || needDeleteEvents.size() <= 0) {
            // 取消操作
            return;
        }
        // 读取当前所有预提交事件
        List<SharpCacheEventModel> residue = getPreSummitDataList();
        if (residue.size() <= 0) return;
        // 匹配需要移除的事件
        List<SharpCacheEventModel> reomveItems = new ArrayList<>();
        for (int i = 0; i < needDeleteEvents.size(); i++) {
            SharpCacheEventModel need = needDeleteEvents.get(i);
            if (need == null) continue;
            // Any stored event whose time equals a requested one is removed, since the time is the
            // only thing compared.
            for (int j = 0; j < residue.size(); j++) {
                SharpCacheEventModel res = residue.get(j);
                if (res == null) continue;
                if (res.getEventTime() == need.getEventTime()) {
                    reomveItems.add(res);
                }
            }
        }
        // 从剩余预提交事件移除
        residue.removeAll(reomveItems);
        // 清空缓存
        clearAll();
        // 保存回缓存
        SharedPreferences.Editor edit = getPrefs().edit();
        // The file was cleared just above, so writing the survivors back leaves only them; entries
        // that getPreSummitDataList could not parse are not in the list and are not written back
        // either.
        for (int i = 0; i < residue.size(); i++) {
            SharpCacheEventModel model = residue.get(i);
            if (model == null) continue;
            edit.putString(String.valueOf(model.getEventTime()),
                    SharpGlobalConfig.GSON.toJson(model));
        }
        edit.apply();
    }

    /**
     * 删除提交成功的预提交事件数据
     */
    public static void deletePreSummitData(SharpCacheEventModel model) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Removes only the entry keyed by this model's time, without rereading the file as the
        // list version does.
        edit.remove(String.valueOf(model.getEventTime()));
        edit.apply();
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
