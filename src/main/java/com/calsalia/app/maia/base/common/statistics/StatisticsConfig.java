/*
 * Holds statistics settings as public mutable fields; create() returns an instance with every
 * field left null for the caller to fill.
 */
package com.calsalia.app.maia.base.common.statistics;

/**
 * Desc: 统计配置文件
 */

public class StatisticsConfig {
    /**
     * 自定义外部上传路径
     */
    public String customUploadUrl;

    /**
     * 设备id，选填
     */
    public String deviceId;

    public String channel;



    public static StatisticsConfig create() {
        StatisticsConfig config = new StatisticsConfig();
        return config;
    }
}
