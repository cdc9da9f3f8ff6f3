/*
 * Namespace that holds a generic one-method result callback.
 */
package com.calsalia.app.maia.base.util;

/**
 * Rx相关回调
 */
public class RxUtils {

    public interface JsonCallBack<T> {
        void onResult(T result);
    }
}
