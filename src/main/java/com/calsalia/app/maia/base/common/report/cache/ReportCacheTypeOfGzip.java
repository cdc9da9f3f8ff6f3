/*
 * Keeps gzip report payloads in the type-2 prefs file as raw strings, keyed by the decimal string
 * of the event time. Unlike the event cache, values are stored as given with no JSON, and reading
 * rebuilds each ReportGzipModel from the key (parsed as a long) and the stored string. Entries are
 * listed newest first, and getPreSummitDataContentLength sums the stored sizes so callers can
 * measure how much is pending.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.common.report.model.ReportGzipModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 保留gzip数据
 */

public class ReportCacheTypeOfGzip extends BaseReportCache {

    public ReportCacheTypeOfGzip(String prefsName) {
        super(prefsName);
    }

    @Override
    public int getCacheType() {
        return 2;
    }

    public List<ReportGzipModel> getPreSummitDataList() {
        Map<String, ?> all = getPrefs().getAll();
        if (all == null || all.isEmpty()) {
            return new ArrayList<>();
        }
        List<ReportGzipModel> list = new ArrayList<>();
        ReportGzipModel value;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            // Entries with empty keys or non-string values are left out of the list.
            if(!(entry.getValue() instanceof String)) continue;
            try {
                value = new ReportGzipModel();
                // A key that is not a decimal long throws NumberFormatException here; the entry is
                // logged and skipped.
                value.setEventTime( Long.parseLong(entry.getKey()));
                value.setGzipString((String) entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            list.add(value);
        }
        // Largest event time first, as in the event cache.
        Collections.sort(list, new Comparator<ReportGzipModel>() {
            @Override
            public int compare(ReportGzipModel o1, ReportGzipModel o2) {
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

    public void savePreSummitData(ReportGzipModel data) {
        if (data == null) return;
        // A time of zero or less becomes the current millis on the caller's object, and that time
        // is the key; an equal time replaces the earlier payload.
        if (data.getEventTime() <= 0) data.setEventTime(System.currentTimeMillis());
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(String.valueOf(data.getEventTime()),data.getGzipString());
        editor.apply();
    }

    public void deletePreSummitData(ReportGzipModel data) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(String.valueOf(data.getEventTime()));
        editor.apply();
    }

    /**
     * Counts only the values, not the keys, in bytes of the platform default charset: a stored
     * 10-character ASCII string adds 10. Returns 0 for an empty file.
     */
    public long getPreSummitDataContentLength() {
        long length = 0;
        Map<String, ?> all = getPrefs().getAll();
        if (all == null || all.isEmpty()) {
            return length;
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if(!(entry.getValue() instanceof String)) continue;
            length = length + ((String) entry.getValue()).getBytes().length;
        }
        return length;
    }
}
