/*
 * Persists one long, the time of the last report request, in the type-3 prefs file under
 * "last_report_time"; getLastRequestTime returns 0 until updateRequestTime has stored a value.
 */
package com.calsalia.app.maia.base.common.report.cache;

import android.content.SharedPreferences;

public class ReportCacheTypeOfRequest extends BaseReportCache {

    public static final String KEY_LAST_REPORT_TIME = "last_report_time";

    public ReportCacheTypeOfRequest(String prefsName) {
        super(prefsName);
    }

    @Override
    public int getCacheType() {
        return 3;
    }

    public long getLastRequestTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(KEY_LAST_REPORT_TIME, 0);
    }

    public void updateRequestTime(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(KEY_LAST_REPORT_TIME, time);
        editor.apply();
    }
}
