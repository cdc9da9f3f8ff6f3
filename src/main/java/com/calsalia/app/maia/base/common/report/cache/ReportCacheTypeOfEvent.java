/*
 * Stores report models as JSON strings in the type-1 prefs file, keyed by the decimal string of
 * each model's event time. Saving fills in a missing event time, and reading parses every entry
 * back into the model class and sorts newest first. Because the event time is the key, two models
 * with the same time overwrite each other. Deleting a list rewrites the whole file: it reads
 * everything, drops the matches, clears the file and writes the rest back.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.report.model.BaseReportModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ReportCacheTypeOfEvent<M extends BaseReportModel> extends BaseReportCache {

    /**
     * Passed to Gson on every read, since the generic type M alone cannot tell Gson which class to
     * build.
     */
    public Class<M> mActualClass;

    public ReportCacheTypeOfEvent(String prefsName, Class<M> clazz) {
        super(prefsName);
        this.mActualClass = clazz;
    }

    @Override
    public int getCacheType() {
        return 1;
    }

    /**
     * A missing or empty file gives a new empty list; entries with an empty key, a non-string
     * value, or JSON that throws or parses to null are skipped without notice.
     */
    public List<M> getPreSummitDataList() {
        Map<String, ?> all = getPrefs().getAll();
        if (all == null || all.isEmpty()) {
            return new ArrayList<>();
        }
        List<M> list = new ArrayList<>();
        M value;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if(!(entry.getValue() instanceof String)) continue;
            value = null;
            try {
                value = GSON.fromJson((String) entry.getValue(), mActualClass);
            } catch (Exception e) {
            }
            if (value == null) continue;
            list.add(value);
        }
        // Sorts by event time, largest first: stored times 5 and 9 come back as 9, 5.
        Collections.sort(list, new Comparator<M>() {
            @Override
            public int compare(M o1, M o2) {
                long l1 = o1.getEventTime();
                long l2 = o2.getEventTime();
                if (l2 > l1) {
                    return 1;
                } else if (l2 < l1) {
                    return -1;
                }
                return 0;
            }
        });
        return list;
    }

    public void savePreSummitData(M data) {
        if (data == null) return;
        // A time of zero or less is replaced with the current millis on the caller's own object,
        // so the caller can later delete it by that same key.
        if (data.getEventTime() <= 0) data.setEventTime(System.currentTimeMillis());
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(String.valueOf(data.getEventTime()), GSON.toJson(data));
        editor.apply();
    }

    /**
     * Removes by key alone, so only the event time matters; data must not be null.
     */
    public void deletePreSummitData(M data) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(String.valueOf(data.getEventTime()));
        editor.apply();
    }

    /**
     * Matches stored models to the given ones by event time only, not by other fields; null
     * entries on either side are ignored.
     */
    public void deletePreSummitData(List<M> dataList) {
        if (dataList == null || dataList.size() <= 0) return;
        List<M> preSummitDataList = getPreSummitDataList();
        if (preSummitDataList.size() <= 0) return;
        M temp;
        List<M> temListForDel = new ArrayList<>();
        int i, j;
        for (i = 0; i < dataList.size(); i++) {
            temp = dataList.get(i);
            if (temp == null) continue;
            for (j = 0; j < preSummitDataList.size(); j++) {
                M sm = preSummitDataList.get(j);
                if (sm != null && sm.getEventTime() == temp.getEventTime()) {
                    temListForDel.add(sm);
                }
            }
        }
        preSummitDataList.removeAll(temListForDel);
        // The clear and the rewrite are two separate edits applied in this order, so the survivors
        // are written after the file is emptied.
        clearAll();

        SharedPreferences.Editor editor = getPrefs().edit();
        for (i = 0; i < preSummitDataList.size(); i++) {
            M tp = preSummitDataList.get(i);
            if (tp == null) continue;
            editor.putString(String.valueOf(tp.getEventTime()), GSON.toJson(tp));
        }
        editor.apply();
    }

    public void clearAll() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.apply();
    }

    public void savePreSummitData(List<M> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        SharedPreferences.Editor editor = getPrefs().edit();
        M data;
        for (int i = 0; i < dataList.size(); i++) {
            data = dataList.get(i);
            if (data == null) continue;
            // Adds the index to the current time so items missing a time in one batch get distinct
            // keys: at time 1000, items 0, 1 and 2 become 1000, 1001 and 1002.
            if (data.getEventTime() <= 0) data.setEventTime(System.currentTimeMillis() + i);
            editor.putString(String.valueOf(data.getEventTime()), GSON.toJson(data));
        }
        editor.apply();
    }
}
