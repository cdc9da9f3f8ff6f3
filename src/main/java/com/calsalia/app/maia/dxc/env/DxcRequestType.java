/*
 * Lists the three feedback backends; each constant supplies its own base URI and API key header
 * value. get() picks the active one: first any override held by DxcEnvSettings, then the constant
 * whose numeric value, as a string, equals the app's configured environment, and otherwise TEST.
 * The request URI is built from whichever constant is chosen.
 */
package com.calsalia.app.maia.dxc.env;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 请求类型：生产环境，测试环境，开发环境
 */
public enum DxcRequestType {
    PRODUCT(0, "生产环境") {
        @Override
        public String getBaseUri() {
            return "https://openapi.feedback.example/maia-feedback-prod";
        }

        @Override
        public String getHeaderKey() {
            return "YOUR_PROD_API_KEY";
        }
    },
    TEST(1, "测试环境") {
        @Override
        public String getBaseUri() {
            return "https://testapi.feedback.example/maia-feedback-uat";
        }

        @Override
        public String getHeaderKey() {
            return "YOUR_TEST_API_KEY";
        }
    },
    DEV(2, "开发环境") {
        @Override
        public String getBaseUri() {
            return "http://api.feedback-sit.example/maia-feedback-sit";
        }

        @Override
        public String getHeaderKey() {
            return "YOUR_DEV_API_KEY";
        }
    };

    public abstract String getBaseUri();

    public abstract String getHeaderKey();

    /**
     * Adds the check path to the base URI of the constant it is called on, so the endpoint follows
     * the chosen environment.
     */
    public String getCheckEvaluateUri() {
        return getBaseUri() + "/feedbackRecord/checkEvaluate";
    }

    public int value;
    public String message;

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }

    DxcRequestType(int value, String message) {
        this.value = value;
        this.message = message;
    }

    /**
     * For example, with no override and an app environment of "2" this returns DEV; "7" or null
     * matches nothing and gives TEST.
     */
    public static DxcRequestType get() {
        DxcRequestType moduleEnv = DxcEnvSettings.getInstance().getModuleEnv();
        if (moduleEnv != null) {
            return moduleEnv;
        }
        for (DxcRequestType type : DxcRequestType.values()) {
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }
        return TEST;
    }

    /**
     * Unlike get(), a value that matches nothing returns null rather than a default: "1" gives
     * TEST, while "3" gives null.
     */
    public static DxcRequestType typeOfValue(String value) {
        for (DxcRequestType xyRequestType : DxcRequestType.values()) {
            if (TextUtils.equals(String.valueOf(xyRequestType.getValue()), value)) {
                return xyRequestType;
            }
        }
        return null;
    }
}
