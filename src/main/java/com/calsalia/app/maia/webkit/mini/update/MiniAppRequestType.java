/*
 * Enumerates four backend environments, each with a numeric code, a label, its own base URI and
 * API key, and builds the mini-app endpoint URIs from that base. get() picks the active one from
 * the MiniAppEnvSettings override, then the app's configured environment code, then PRODUCT.
 */
package com.calsalia.app.maia.webkit.mini.update;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

public enum MiniAppRequestType {
    /**
     * 生产环境
     */
    PRODUCT(0, "生产环境") {
        @Override
        public String getBaseUri() {
            return "https://openapi.platform.example/maiaplat-prod";
        }

        @Override
        public String getApiKey() {
            return "PRODUCT_API_KEY_PLACEHOLDER";
        }
    },

    /**
     * SIT测试环境
     */
    SIT(1, "测试环境") {
        @Override
        public String getBaseUri() {
            return "http://api.platform-test.example/maiaplat-sit";
        }

        @Override
        public String getApiKey() {
            return "SIT_API_KEY_PLACEHOLDER";
        }
    },

    /**
     * DEV 开发版本
     */
    DEV(2, "开发环境") {
        @Override
        public String getBaseUri() {
            return "http://api.platform-test.example/maiaplat-dev";
        }

        @Override
        public String getApiKey() {
            return "DEV_API_KEY_PLACEHOLDER";
        }
    },

    /**
     * 预生产环境
     */
    UAT(3, "预生产环境") {
        @Override
        public String getBaseUri() {
            return "http://api.platform-test.example/maiaplat-uat";
        }

        @Override
        public String getApiKey() {
            return "UAT_API_KEY_PLACEHOLDER";
        }
    };

    public int value;

    public String message;

    MiniAppRequestType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }

    /**
     * With no override, GlobalConfig.getAppEnv() is compared as text with each code, e.g. "3"
     * gives UAT; no match, including a null environment string, gives PRODUCT.
     */
    public static MiniAppRequestType get() {
        MiniAppRequestType env = MiniAppEnvSettings.getInstance().getModuleEnv();
        if (env != null) {
            return env;
        }
        for (MiniAppRequestType type : MiniAppRequestType.values()) {
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }
        return PRODUCT;
    }

    /**
     * Same text-to-code match as get() but with no fallback: an unknown or null value returns
     * null.
     */
    public static MiniAppRequestType typeOfValue(String value) {
        for (MiniAppRequestType type : MiniAppRequestType.values()) {
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                return type;
            }
        }
        return null;
    }

    public abstract String getBaseUri();

    public abstract String getApiKey();

    /**
     * Each endpoint is the constant's base URI with a fixed path appended, so switching
     * environment moves all three endpoints together.
     */
    public String getCheckVersionUpdateUri() {
        return getBaseUri() + "/miniapp/mobile/checkVersion";
    }

    public String getWhiteListUri() {
        return getBaseUri() + "/miniapp/mobile/whitelist";
    }

    public String getAnalysisCodeUri() {
        return getBaseUri() + "/miniapp/mobile/analysisCode";
    }
}
