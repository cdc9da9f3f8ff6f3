package com.calsalia.app.maia.webkit.handler;

/**
 * 桥接回调的状态码与说明
 */
public interface TypeStatus {

    int status();

    String message();
}
