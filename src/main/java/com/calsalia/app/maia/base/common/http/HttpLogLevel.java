/*
 * Four HTTP log verbosity levels; HttpConfig.create picks HEADERS as the default.
 */
package com.calsalia.app.maia.base.common.http;

public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY,
}
