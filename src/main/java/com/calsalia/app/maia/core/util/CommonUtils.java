package com.calsalia.app.maia.core.util;

import android.os.Build;

import com.calsalia.app.maia.base.config.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 各模块请求的公共头
 */
public class CommonUtils {

    /**
     * @param moduleVersion 调用模块的版本号
     */
    public static Map<String, Object> commonModuleParamsMap(String moduleVersion) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", "Android");
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("deviceModel", Build.MODEL);
        map.put("appKey", GlobalConfig.getAppKey());
        try {
            map.put("appVersion", GlobalConfig.getApplication().getPackageManager()
                    .getPackageInfo(GlobalConfig.getApplication().getPackageName(), 0).versionName);
        } catch (Exception ignored) {
            // 取不到版本号时不带
        }
        map.put("moduleVersion", moduleVersion);
        return map;
    }
}
