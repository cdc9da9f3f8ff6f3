package com.calsalia.app.maia.base.common.http;

/**
 * 响应头部信息的基类
 */
public class HttpResponseHeaderBean {
}
