/*
 * Checked exception that pairs an HTTP status code with a message; code is public and also
 * returned by getCode.
 */
package com.calsalia.app.maia.base.exception;

/**
 * 服务端返回的http错误，code为http状态码
 */
public class ResponseException extends Exception {
    public int code;

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
