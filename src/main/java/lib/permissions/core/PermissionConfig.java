package lib.permissions.core;

/**
 * 权限申请的全局配置
 */
public final class PermissionConfig {

    /**
     * 结果拦截器, 为null时由调用方设置默认实现
     */
    public static DefaultPermissionInterceptor interceptor;

    /**
     * 调试模式: 为null时由调用方按应用是否可调试设置
     */
    public static Boolean debugMode;
}
