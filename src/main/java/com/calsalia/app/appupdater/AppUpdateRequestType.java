/*
 * Describes the environments the update service can run in, each with a numeric code, a display
 * label, an API key and a base URI. The check-version, register-device and unregister-device URIs
 * are built by adding fixed paths to the base URI of the chosen constant. get() chooses the
 * constant whose code matches GlobalConfig.getAppEnv() and falls back to PRODUCT. Before that, it
 * creates the shared AppUpdaterHolder instance if there is none yet.
 */
package com.calsalia.app.appupdater;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

import app.update.AppUpdaterHolder;

public enum  AppUpdateRequestType {
    PRODUCT(0, "生产环境") {
        @Override
        public String getApiKey() {
            return "YOUR_PROD_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "https://open.example/openapi/maiaplat-prod";
        }
    },

    TEST(1, "测试环境") {
        @Override
        public String getApiKey() {
            return "YOUR_TEST_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "http://api.example/maiaplat-sit";
        }
    },

    DEV(2, "开发环境") {
        @Override
        public String getApiKey() {
            return "YOUR_DEV_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "http://api.example/maiaplat-dev";
        }
    },

    UAT(3, "预生产环境") {
        @Override
        public String getApiKey() {
            return "YOUR_UAT_API_KEY";
        }

        @Override
        public String getBaseUri() {
            return "http://api.example/maiaplat-uat";
        }
    };

    public String message;
    /**
     * Matched as its decimal string, so the environment value "1" selects TEST and "3" selects
     * UAT.
     */
    public int value;

    public int getValue() {
        return value;
    }

    public String getMessage() { return message; }

    AppUpdateRequestType(int value, String message){
        this.value = value;
        this.message = message;
    }

    public String getApiKey() {
        // This default is overridden by all four constants.
        return null;
    }


    public abstract String getBaseUri();

    public String getCheckVersionUpdateUri() {
        // For TEST this gives the TEST base URI followed by "/grayRelease/checkVersion".
        return getBaseUri() + "/grayRelease/checkVersion";
    }

    /**
     * 注册本机DeviceId
     * @return
     */
    public String getRegisterDeviceUri() {
        return getBaseUri() + "/grayRelease/registerDevice";
    }

    public String getUnregisterDeviceUri() {
        return getBaseUri() + "/grayRelease/deleteDevice";
    }

    /**
     * Returns null when nothing matches. "2" gives DEV, while "02", " 2" or null give null, since
     * TextUtils.equals compares whole strings and treats null as unequal.
     */
    public static AppUpdateRequestType typeOfValue(String code) {
        for (AppUpdateRequestType type : values()) {
            if (TextUtils.equals(String.valueOf(type.getValue()), code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 获取当前设置的环境
     */
    public static AppUpdateRequestType get() {
        // lazily create the shared holder instance
        if (AppUpdaterHolder.instance == null) {
            synchronized (AppUpdaterHolder.class) {
                // The second null check runs under the class lock, so a thread that waited on the
                // lock does not make another instance after a first thread has made one.
                if (AppUpdaterHolder.instance == null) {
                    AppUpdaterHolder.instance = new AppUpdaterHolder();
                }
            }
        }
         // Unlike typeOfValue, an unknown or absent environment value ends in PRODUCT, not null.
         for (AppUpdateRequestType type : values()) {
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }
        return PRODUCT;
    }
}
