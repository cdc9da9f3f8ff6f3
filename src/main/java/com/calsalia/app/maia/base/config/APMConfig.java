/*
 * Holds exception and performance reporting settings as public mutable fields, nearly all
 * defaulting to empty strings, false, or the preset collection mask. oaAccount is static, so a
 * value written through any instance or the class is shared process-wide, unlike the per-instance
 * userAccount.
 */
package com.calsalia.app.maia.base.config;

/**
 * Desc: 异常上报配置文件
 */

public class APMConfig {


    /**
     * 美团APM 对应美团平台的appkey
     */
    public String appAPMKey = "";

    /**
     * 美团APM 对应美团平台的环境
     */
    public String appAPMEnv = "";

    /**
     * maia平台appkey，对应内部maia平台的appkey
     */
    public String appMaiaKey = "";

    /**
     * 美团APM上报地址  生产环境
     */
    public String APM_URL = "";

    /**
     * 美团APM上报地址  测试环境
     */
    public String APM_URL_TEST = "";

    /**
     * 可以区分渠道，产生独立的日志；
     */
    public String channelID = "";


    /**
     * 用户账号--oa号，非必填
     */

    public static String oaAccount = "";


    /**
     * 配置Android平台采集项对应的掩码，默认值为0x000001FF
     */
    public int nbsOption = 0x000001FF;

    /**
     * 版本名称
     */
    public String appVersionName = "";

    /**
     * APP状态
     * 是否自己开启采集APP的前后端状态
     * true：App状态由自己采集；
     * false：App状态由美团采集。
     */
    public boolean isCustomAppStart = false;

    /**
     * 美团APM日志是否开启加密，默认关闭
     */
    public boolean encryptionRequired = false;


    //是否打印maia日志
    public boolean enableLogging = false;

    /**
     * 控制美团apm日志输出，默认是false
     */
    public boolean LogEnable = false;


    /**
     * Returns a fresh instance carrying only the field initializer defaults; callers set keys,
     * environment and URLs afterward.
     */
    public static APMConfig create() {
        APMConfig config = new APMConfig();
        return config;
    }

    /**
     * 用户账号--可能是oa号，非必填
     */
    public String userAccount = "";
}
