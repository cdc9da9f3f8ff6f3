/*
 * Holds a media address and its thumbnail address, both fixed at construction; only the main
 * address has a getter.
 */
package com.calsalia.app.maia.webkit.model;

/**
 * 返回给页面的图片/视频地址及其缩略图地址
 */
public class ImageUrlModel {
    private final String url;
    private final String thumbUrl;

    public ImageUrlModel(String url, String thumbUrl) {
        this.url = url;
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }
}
