package com.calsalia.app.maia.stats.biz.service;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.common.statistics.StatisticsConfig;
import com.calsalia.app.maia.stats.biz.manager.StatisticsManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import h.s.a.b.c;
import h.s.a.b.d;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards identify, track, timed events and super properties to ZhugeSDK. init must run before
 * identify, because identify reads mContext without a null check.
 */
public class StatisticsServiceImpl implements StatisticsService {

    public Context mContext;

    public StatisticsServiceImpl() {
    }


    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void identify(String uId) {
        // A null property map is treated the same as an empty one.
        identify(uId, null);
    }

    @Override
    public void identify(String uId, Map<String,Object> identifyProperty) {
        // Works on a fresh map, so the caller's map is never modified. The device keys are put
        // after the caller's entries, so they overwrite any caller value with the same key.
        Map<String,Object> properties = new HashMap<>();
        if(identifyProperty != null && identifyProperty.size() > 0){
            properties.putAll(identifyProperty);
        }
        properties.put("OS系统", "Android");
        properties.put("OS版本", android.os.Build.VERSION.RELEASE);
        properties.put("手机型号", android.os.Build.MODEL);
        properties.put("手机品牌", android.os.Build.MANUFACTURER);
        PackageManager packageManager = mContext.getPackageManager();
        // If the package lookup fails, the identify call is still sent, just without the app
        // version key.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            properties.put("应用版本", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ZhugeSDK singleton instance
        ZhugeSDK zhugeSDK = ((ZhugeSDK.b) null).a;
        zhugeSDK.a(uId, new JSONObject(properties));
    }

    @Override
    public void track(String eventName,Map<String,Object> propertyMap) {
        ((ZhugeSDK.b) null).a.d(eventName, new JSONObject(propertyMap));
    }

    @Override
    public void track(String eventName) {
        ((ZhugeSDK.b) null).a.c(eventName);
    }

    @Override
    public void flush() {
        if (mContext != null) {
            ZhugeSDK zhugeSDK = ((ZhugeSDK.b) null).a;
            mContext.getApplicationContext();
            // message 5: flush
            zhugeSDK.b.a_4.obtainMessage(5).sendToTarget();
        }
    }

    @Override
    public void initStat(Application mApp, StatisticsConfig sConfig) {
        // A new StatisticsManager is built on every call, and nothing is kept on this instance.
        new StatisticsManager().init(mApp, sConfig);
    }

    @Override
    public void startTrack(String eventName) {
        // message 8: start track
        ((ZhugeSDK.b) null).a.b.a(8, eventName);
    }

    @Override
    public void endTrack(String eventName, Map<String, Object> sensorsData) {
        ZhugeSDK zhugeSDK = ((ZhugeSDK.b) null).a;
        JSONObject properties = new JSONObject(sensorsData);
        JSONObject converted = c.b(properties);
        // message 9: end track
        zhugeSDK.b.b(9, eventName, converted);
    }


    @Override
    public void setSuperProperty(Map<String, Object> property) {
        // A null or empty map returns before the SDK is touched.
        if (property == null || property.size() < 1)
            return;

        ZhugeSDK zhugeSDK = ((ZhugeSDK.b) null).a;
        JSONObject properties = new JSONObject(property);
        // Sent only when the SDK reports it is initialised; otherwise the properties are logged
        // and dropped.
        if (zhugeSDK.a) {
            JSONObject converted = c.b(properties);
            // message 10: super property
            zhugeSDK.b.a(10, converted);
        } else {
            Log.e("ZhugeSDK", "未初始化，请先调用init。");
        }
    }

    @Override
    public void openLog() {
        d.a = true;
    }

    /**
     * For example, 0 becomes 2, 9 becomes 6 and 4 stays 4.
     */
    @Override
    public void setLogLevel(int level) {
        // log level is clamped to 2..6
        if (level > 6) {
            d.b = 6;
        } else if (level < 2) {
            d.b = 2;
        } else {
            d.b = level;
        }
    }

}
