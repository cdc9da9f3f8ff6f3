/*
 * Defines the two reporting environments, each with its own base address, UV statistics address
 * and API keys, and picks the active one. get checks the module override in SharpEnvSettings
 * first. It then compares the app environment string from SharpGlobalConfig with each constant's
 * numeric value, and falls back to UAT. typeOfValue does the same comparison without the override
 * and returns null on a miss. getDataUploadUri appends a fixed path to the base URI of whichever
 * constant is chosen.
 */
package com.calsalia.app.maia.sharp.env;

import android.text.TextUtils;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;

/**
 * Maia Sharp 环境配置
 */
public enum SharpEnvironmentType {

    /**
     * 生产环境。
     */
    PRODUCT(0, "生产环境") {
        @Override
        public String getBaseUri() {
            return "https://report.analytics.example/api";
        }

        @Override
        public String getUVStatisticsUri() {
            return "https://devops-prod.analytics.example/v2/api/uv";
        }

        @Override
        public String getUVStatisticsApiKey() {
            return "YOUR_UV_STATISTICS_API_KEY";
        }

        @Override
        public String getApiKey() {
            return "YOUR_API_KEY";
        }
    },

    /**
     * 预生产环境。
     */
    UAT(3, "预生产环境") {
        @Override
        public String getBaseUri() {
            return "http://stats-uat.analytics.example/api/mstats";
        }

        @Override
        public String getUVStatisticsUri() {
            return "https://devops-uat.analytics.example/v2/api/uv";
        }

        @Override
        public String getUVStatisticsApiKey() {
            return "YOUR_UAT_UV_STATISTICS_API_KEY";
        }

        @Override
        public String getApiKey() {
            // UAT supplies no API key, so any caller of getApiKey must handle a null result.
            return null;
        }
    };

    /**
     * 配置数值
     */
    public int value;

    /**
     * 配置提示
     */
    public String message;

    /**
     * 获取当前环境
     */
    public static SharpEnvironmentType get() {

        // 优先读取模块设置的环境配置
        SharpEnvironmentType type = SharpEnvSettings.getInstance().getModuleEnv();
        // A module override wins even when the app environment names the other constant.
        if (null != type) return type;

        // 其次读取项目上设置的环境配置
        final String env = SharpGlobalConfig.getAppEnv();

        // 循环遍历配置，找到对应环境
        SharpEnvironmentType[] values = SharpEnvironmentType.values();
        for (SharpEnvironmentType envType : values) {
            // The comparison is done on strings: "0" matches PRODUCT and "3" matches UAT.
            // TextUtils.equals treats a null env as unequal to every value, so a null env falls
            // through to the default.
            if (TextUtils.equals(env, String.valueOf(envType.getValue()))) return envType;
        }

        // Reached for a null, empty or unmatched setting such as "1", so an unset configuration
        // reports to UAT rather than to production.
        return SharpEnvironmentType.UAT; // 默认为预生产环境
    }

    /**
     * 根据value，获取对应的环境。
     *
     * @param value 数值。
     * @return 环境
     */
    public static SharpEnvironmentType typeOfValue(String value) {
        SharpEnvironmentType[] values = SharpEnvironmentType.values();
        for (SharpEnvironmentType type : values) {
            // Unlike get, this ignores the module override and returns null when nothing matches,
            // for example for "5" or for null.
            if (TextUtils.equals(String.valueOf(type.getValue()), value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 获取接口地址
     *
     * @return 埋点数据上传的URL。
     */
    public String getDataUploadUri() {
        // The upload path is the same for both constants; only the base from getBaseUri differs.
        return getBaseUri() + "/maia/report/cp";
    }

    /**
     * 获取基本接口地址
     *
     * @return 接口服务器地址
     */
    public abstract String getBaseUri();

    /**
     * 获取UV统计接口地址
     *
     * @return UV统计接口地址
     */
    public abstract String getUVStatisticsUri();

    /**
     * 用于服务端对接⼝调⽤的校验
     *
     * @return 校验value
     */
    public abstract String getUVStatisticsApiKey();

    /**
     * 用于服务端对接口调用的校验
     *
     * @return 校验value
     */
    public abstract String getApiKey();

    /**
     * 获取配置的数值。
     *
     * @return 数值。
     */
    public int getValue() {
        return value;
    }

    /**
     * 获取配置提示
     *
     * @return 配置提示
     */
    public String getMessage() {
        return message;
    }

    /**
     * value is the string-compared key used by get and typeOfValue, so the two constants need
     * distinct values for both lookups to tell them apart.
     */
    SharpEnvironmentType(int value, String message) {
        this.value = value;
        this.message = message;
    }
}
