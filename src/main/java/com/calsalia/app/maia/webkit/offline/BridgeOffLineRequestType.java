/*
 * Lists the environments the offline package client can target, each with a numeric value, a
 * label, an API key and a base address. The register, delete and check-version endpoints append
 * fixed paths to that base address. get first takes an explicit setting from
 * BridgeOffLineEnvSettings. Next it takes the constant whose value, as text, equals
 * GlobalConfig.getAppEnv. Otherwise it returns PRODUCT.
 */
package com.calsalia.app.maia.webkit.offline;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * @描述: 离线包检查更新uri地址
 */
public enum BridgeOffLineRequestType {
    PRODUCT(0, "生产环境") {
        @Override
        public String getApiKey() {
            return "PRODUCT_API_KEY_PLACEHOLDER";
        }
        @Override
        public String getBaseUri() {
            return "https://openapi.example/openapi/plat-prod";
        }
    },
    TEST(1, "测试环境") {
        @Override
        public String getApiKey() {
            return "TEST_API_KEY_PLACEHOLDER";
        }
        @Override
        public String getBaseUri() {
            return "http://api.example/plat-sit";
        }
    },
    DEV(2, "开发环境") {
        @Override
        public String getApiKey() {
            return "DEV_API_KEY_PLACEHOLDER";
        }
        @Override
        public String getBaseUri() {
            return "http://api.example/plat-dev";
        }
    },
    UAT(3, "预生产环境") {
        @Override
        public String getApiKey() {
            return "UAT_API_KEY_PLACEHOLDER";
        }
        @Override
        public String getBaseUri() {
            return "http://api.example/plat-uat";
        }
    };

    public int value;
    public String message;

    BridgeOffLineRequestType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }


    public String getRegisterDeviceUri() {
        return getBaseUri() + "/fastGrayRelease/registerDevice";
    }

    public String getDeleteDeviceUri() {
        return getBaseUri() + "/fastGrayRelease/deleteDevice";
    }

    public String getCheckVersionUpdateUri() {
        return getBaseUri() + "/fastGrayRelease/checkVersion";
    }

    /**
     * 获取API Key
     */
    public abstract String getApiKey();

    /**
     * 获取请求基础地址
     */
    public abstract String getBaseUri();

    /**
     * Compares the decimal text of each value; "2" gives DEV, while "02", null or an unknown value
     * give null.
     */
    public static BridgeOffLineRequestType typeOfValue(String value) {
        BridgeOffLineRequestType requestType = null;
        for (BridgeOffLineRequestType type : values()) {
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                requestType = type;
                break;
            }
        }
        return requestType;
    }

    /**
     * 获取环境配置
     * 默认为生产
     */
    public static BridgeOffLineRequestType get() {
        // An explicit setting wins even when GlobalConfig reports a different environment.
        BridgeOffLineRequestType setting = BridgeOffLineEnvSettings.getInstance().getModuleEnv();
        if (setting != null) {
            return setting;
        }
        for (BridgeOffLineRequestType item : BridgeOffLineRequestType.values()) {
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(item.getValue()))) {
                return item;
            }
        }
        // Also reached when getAppEnv returns null or matches no value.
        return PRODUCT;
    }
}
