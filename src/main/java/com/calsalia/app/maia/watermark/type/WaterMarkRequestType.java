/*
 * Chooses the watermark service environment from the app's configured environment code and
 * supplies that environment's base address, API key and offset. Each constant overrides the three
 * abstract getters, so callers first obtain a constant through get() and then read from it;
 * getWatermarkInsertUri builds the insert endpoint on top of the chosen constant's base address.
 */
package com.calsalia.app.maia.watermark.type;

import android.text.TextUtils;

import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 类名称：WaterMarkRequestType
 * 类描述：水印接口常量
 */

public enum WaterMarkRequestType {

    PRODUCT(0, "生产环境") {
        @Override
        public String getBaseUri() {
            return "https://openapi.prod.example/maia-watermark-prod";
        }

        @Override
        public String getApiKey() {
            return "YOUR_PROD_API_KEY";
        }

        @Override
        public int getOffset() {
            return 1;
        }

    },
    TEST(1, "测试环境") {
        @Override
        public String getBaseUri() {
            return "http://api.sit.example/maia-watermark-sit";
        }

        @Override
        public String getApiKey() {
            return "YOUR_TEST_API_KEY";
        }

        @Override
        public int getOffset() {
            return 1;
        }

    };

    public int value;
    public String message;

    WaterMarkRequestType(int value, String msg) {
        this.value = value;
        this.message = msg;
    }

    /**
     * Compares GlobalConfig.getAppEnv() as a string with each constant's numeric value, so an env
     * of "0" yields PRODUCT and "1" yields TEST; any other value, including null or empty, falls
     * through the loop to TEST.
     */
    public static WaterMarkRequestType get() {
        for (WaterMarkRequestType type : values()) {
            if (TextUtils.equals(GlobalConfig.getAppEnv(), String.valueOf(type.getValue()))) {
                return type;
            }
        }
        return TEST;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }


    public abstract String getApiKey();

    public abstract String getBaseUri();

    public abstract int getOffset();

    /**
     * Only the prefix differs between environments; the "/watermark/insert" path is shared by both
     * constants.
     */
    public String getWatermarkInsertUri(){
        return getBaseUri()+ "/watermark/insert";
    }


}
