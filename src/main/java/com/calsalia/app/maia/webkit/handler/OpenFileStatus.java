/*
 * Status codes for the open-file bridge call: 0 for success and 1000 for a missing fileUrl;
 * message() returns an empty string in place of null.
 */
package com.calsalia.app.maia.webkit.handler;

public enum OpenFileStatus implements TypeStatus {

    SUCCESS(0, "成功"),


    PARAM_FILE_URL_ERROR(1000, "url非法传参"),;


    public int status;
    public String message;

    OpenFileStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String message() {
        return message == null ? "" : message;
    }

    @Override
    public int status() {
        return status;
    }
}
