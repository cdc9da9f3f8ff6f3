/*
 * Holds watermark settings; create() gives defaults of MANUAL add type, a report threshold of 2
 * and an empty white list.
 */
package com.calsalia.app.maia.base.common.watermark;

/**
 * Desc: 水印配置
 */

public class WaterMarkConfig {
    public String[] whiteList;
    public int reportThreshold;
    /**
     * 补水印逻辑类型
     */
    public WaterMarkConfig.AddType addType;


    public enum AddType {
        /**
         * 自动添加
         */
        AUTO,
        PART_AUTO,
        /**
         * 手动添加
         */
        MANUAL,

        PART_MANUAL
    }
    /**
     * Starts whiteList as an empty array rather than null, so callers can iterate it without a
     * null check.
     */
    public static WaterMarkConfig create() {
        WaterMarkConfig config = new WaterMarkConfig();
        config.addType = WaterMarkConfig.AddType.MANUAL;
        config.reportThreshold = 2;
        config.whiteList = new String[]{};
        return config;
    }


}
