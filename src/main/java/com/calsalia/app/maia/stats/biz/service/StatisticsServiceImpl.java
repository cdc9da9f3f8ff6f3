/*
 * Routes analytics calls from the app's StatisticsService interface to the Zhuge SDK singleton,
 * and is registered with ARouter under the statistics route path. init stores the Context that
 * identify, both track overloads and flush pass to the SDK, so init has to run before them.
 * initStat separately starts the SDK through StatisticsManager, whose isInited flag gates
 * setSuperProperty. Property maps are wrapped in JSONObject before each SDK call.
 */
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

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/maia_statistics/service/statistics")
public class StatisticsServiceImpl implements StatisticsService {

    /**
     * Set by init; identify and track use it without a null check, while flush does nothing while
     * it is still null.
     */
    public Context mContext;

    public StatisticsServiceImpl() {
    }


    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void identify(String uId) {
        // Delegates with a null map, which the two-argument overload treats the same as an empty
        // one.
        identify(uId, null);
    }

    @Override
    public void identify(String uId, Map<String,Object> identifyProperty) {
        // Caller properties are copied first and the device entries are put after, so a caller key
        // equal to one of the fixed device keys is overwritten by the device value.
        Map<String,Object> properties = new HashMap<>();
        if(identifyProperty != null && identifyProperty.size() > 0){
            properties.putAll(identifyProperty);
        }
        properties.put("OS系统", "Android");
        properties.put("OS版本", android.os.Build.VERSION.RELEASE);
        properties.put("手机型号", android.os.Build.MODEL);
        properties.put("手机品牌", android.os.Build.MANUFACTURER);
        PackageManager packageManager = mContext.getPackageManager();
        // If the package lookup throws, the stack trace is printed and the user is still
        // identified, just without the app version entry.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            properties.put("应用版本", packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ZhugeSDK singleton instance
        ZhugeSDK zhugeSDK = ZhugeSDK.getInstance();
        zhugeSDK.identify(mContext, uId, new JSONObject(properties));
    }

    @Override
    public void track(String eventName,Map<String,Object> propertyMap) {
        ZhugeSDK.getInstance().track(mContext, eventName, new JSONObject(propertyMap));
    }

    @Override
    public void track(String eventName) {
        ZhugeSDK.getInstance().track(mContext, eventName);
    }

    @Override
    public void flush() {
        if (mContext != null) {
            ZhugeSDK zhugeSDK = ZhugeSDK.getInstance();
            mContext.getApplicationContext();
            // message 5: flush
            zhugeSDK.flush(mContext);
        }
    }

    @Override
    public void initStat(Application mApp, StatisticsConfig sConfig) {
        // Initialisation is delegated to a freshly created StatisticsManager on each call.
        new StatisticsManager().init(mApp, sConfig);
    }

    @Override
    public void startTrack(String eventName) {
        // message 8: start track
        ZhugeSDK.getInstance().startTrack(eventName);
    }

    @Override
    public void endTrack(String eventName, Map<String, Object> sensorsData) {
        ZhugeSDK zhugeSDK = ZhugeSDK.getInstance();
        JSONObject properties = new JSONObject(sensorsData);
        JSONObject converted = properties;
        // message 9: end track
        zhugeSDK.endTrack(eventName, converted);
    }


    @Override
    public void setSuperProperty(Map<String, Object> property) {
        // A null or empty map returns before the SDK is touched, so no empty super property set is
        // sent.
        if (property == null || property.size() < 1)
            return;

        ZhugeSDK zhugeSDK = ZhugeSDK.getInstance();
        JSONObject properties = new JSONObject(property);
        // Needs initStat to have initialised StatisticsManager first; otherwise the properties are
        // dropped and only an error is logged.
        if (StatisticsManager.isInited()) {
            JSONObject converted = properties;
            // message 10: super property
            zhugeSDK.setSuperProperty(converted);
        } else {
            Log.e("ZhugeSDK", "未初始化，请先调用init。");
        }
    }

    @Override
    public void openLog() {
        ZhugeSDK.getInstance().openLog();
    }

    /**
     * Out-of-range levels are pulled to the nearest bound, so 9 is sent as 6, 0 is sent as 2, and
     * 4 passes through unchanged.
     */
    @Override
    public void setLogLevel(int level) {
        // log level is clamped to 2..6
        if (level > 6) {
            ZhugeSDK.getInstance().setLogLevel(6);
        } else if (level < 2) {
            ZhugeSDK.getInstance().setLogLevel(2);
        } else {
            ZhugeSDK.getInstance().setLogLevel(level);
        }
    }

}
