/*
 * Hook a host implements to accept or reject a web download from its metadata.
 */
package com.calsalia.app.maia.base.entity;

/**
 * 网页发起下载时由宿主决定是否下载，返回false则不下载
 */
public interface DownloadDecider {
    boolean accept(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
