/*
 * Mutable pair of error and success flags describing a page load, reachable both as public fields
 * and through accessors.
 */
package com.calsalia.app.maia.webkit.common;

/**
 * 页面加载结果
 */
public class WebViewResult {
    public boolean isError;
    public boolean isSuccess;

    public static WebViewResult create() {
        return new WebViewResult();
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
