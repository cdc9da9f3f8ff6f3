/*
 * Keeps a comma-joined list of watermark cache items in a private SharedPreferences file under one
 * key. Reads split the stored string and rebuild each entry with WMCacheItemModel.parseModel,
 * dropping entries it returns null for. savePreSummitData appends an item unless an equal one
 * exists, and deletePreSummitData rewrites the string without the given items. Items are matched
 * by their toString text, and every write goes through summit.
 */
package com.calsalia.app.maia.watermark.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.watermark.model.WMCacheItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 水印SP数据存储
 **/
@SuppressLint("ApplySharedPref")
public class WMCache {
    public final static String PREFS_PATH = "water-mark-prefs";
    public static final String KEY_SUMMIT = "summit";
    public static final String KEY_SPLIT = ",";
    public static SharedPreferences sPrefs;

    /**
     * Replaces the whole stored string; apply updates the in-memory copy at once, so the next read
     * sees it while the disk write runs in the background.
     */
    public static void summit(String summitData) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_SUMMIT, summitData);
        editor.apply();
    }

    public static String getPreSummitData() {
        return getPrefs().getString(KEY_SUMMIT, "");
    }

    public static List<WMCacheItemModel> getPreSummitDataList() {
        String preData = getPreSummitData();
        // When nothing has been saved, the read returns the empty default, which gives an empty
        // list.
        if (TextUtils.isEmpty(preData)) {
            return new ArrayList<>();
        }
        String[] preDataArray = preData.split(KEY_SPLIT);
        if (preDataArray.length <= 0) {
            return new ArrayList<>();
        }
        List<WMCacheItemModel> preDataList = new ArrayList<>();
        for (String str : preDataArray) {
            WMCacheItemModel model = WMCacheItemModel.parseModel(str);
            if (model != null) {
                preDataList.add(model);
            }
        }
        return preDataList;
    }

    /**
     * Created on first use from the application context and kept in the static field for later
     * calls.
     */
    public static SharedPreferences getPrefs() {
        if (sPrefs == null) {
            sPrefs = GlobalConfig.getApplication().getSharedPreferences(PREFS_PATH,
                    Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    public static void savePreSummitData(WMCacheItemModel itemModel) {
        List<WMCacheItemModel> preDataList = getPreSummitDataList();
        if (preDataList != null && preDataList.size() > 0) {
            boolean hSm = false;
            for (WMCacheItemModel model : preDataList) {
                if (TextUtils.equals(itemModel.toString(), model.toString())) {
                    hSm = true;
                    break;
                }
            }
            // Appends to the raw stored string rather than re-serialising the list, so entries
            // that failed to parse stay in it; e.g. "a,b" plus c becomes "a,b,c", while saving b
            // again changes nothing.
            if (!hSm) {
                String preData = getPreSummitData();
                summit(preData + KEY_SPLIT + itemModel.toString());
            }
        } else {
            // An empty parsed list, including one where no stored entry parsed, is overwritten by
            // this single item.
            summit(itemModel.toString());
        }
    }

    public static void deletePreSummitData(List<WMCacheItemModel> compare) {
        List<WMCacheItemModel> preDataList = getPreSummitDataList();
        // If no stored entry parses, the stored string is left untouched.
        if (preDataList != null && preDataList.size() > 0) {

            StringBuilder reSummitSB = new StringBuilder();
            for (WMCacheItemModel preDataTemp : preDataList) {
                if (preDataTemp == null) {
                    continue;
                }
                boolean exist = false;
                for (WMCacheItemModel model : compare) {
                    if (model == null) {
                        continue;
                    }
                    if (TextUtils.equals(model.toString(), preDataTemp.toString())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    reSummitSB.append(preDataTemp.toString()).append(KEY_SPLIT);
                }
            }
            // e.g. stored "a,b,c" with compare holding b builds "a,c,", and the trailing comma is
            // cut to give "a,c"; removing every item writes an empty string.
            String reSummitStr = reSummitSB.toString();
            if (reSummitStr.endsWith(KEY_SPLIT)) {
                reSummitStr = reSummitStr.substring(0, reSummitStr.length() - 1);
            }
            summit(reSummitStr);
        }
    }
}
