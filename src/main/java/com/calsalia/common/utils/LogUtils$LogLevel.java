package com.calsalia.common.utils;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() results.
 */
public enum LogUtils$LogLevel {
    I,      //I级别日志，用于记录关键步骤信息。
    D,      //D级别日志，用于记录调试日志信息。
    W,      //W级别日志，用于记录警告信息。
    E       //E级别日志，用于记录错误日志信息。
}
