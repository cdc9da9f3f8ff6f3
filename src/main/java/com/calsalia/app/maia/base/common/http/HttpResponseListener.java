package com.calsalia.app.maia.base.common.http;

/**
 * 请求回调：生命周期回调加上进度回调
 */
public interface HttpResponseListener<T> extends HttpBaseListener<T>, HttpProgressListener {
}
