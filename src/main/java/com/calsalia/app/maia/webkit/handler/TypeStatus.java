package com.calsalia.app.maia.webkit.handler;

/**
 * 桥接回调的状态码与说明
 */
public interface TypeStatus {

    int status();

    String message();

    // A status with its own message, so an appended message leaves the shared constant's text as it is.
    static TypeStatus withMessage(final int status, final String message) {
        return new TypeStatus() {
            @Override
            public int status() {
                return status;
            }

            @Override
            public String message() {
                return message;
            }
        };
    }
}
