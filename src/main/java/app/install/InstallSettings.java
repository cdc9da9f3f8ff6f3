package app.install;

/**
 * OpenInstall全局设置
 */
public final class InstallSettings {

    /**
     * 数据是否加密传输, 为null时从meta-data读取
     */
    public static Boolean encrypt;

    /**
     * 初始化完成后的AppKey, 未初始化时为null
     */
    public static String appKey;
}
