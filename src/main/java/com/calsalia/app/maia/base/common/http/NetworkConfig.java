/*
 * Timeout constants in seconds; connect is capped at 15, read and write at 30.
 */
package com.calsalia.app.maia.base.common.http;

/**
 * 默认超时时间，单位秒
 */
public class NetworkConfig {
    // 整个调用的超时，0表示不限制(下载大文件时不能被截断)
    public static final long TIMEOUT_CALL = 0;
    public static final long TIMEOUT_CONNECT = 15;
    public static final long TIMEOUT_READ = 30;
    public static final long TIMEOUT_WRITE = 30;
}
