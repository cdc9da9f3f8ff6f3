/*
 * Reports a remote version query's outcome: the resolved version number, or the exception.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * 离线包远程版本查询回调
 */
public interface BridgeOffLineCheckVersionCallback {
    /**
     * @param versionCode 服务端最新的离线包版本号
     */
    void onSuccess(int versionCode);

    void onFail(Exception e);
}
