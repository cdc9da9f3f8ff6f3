/*
 * Holds a network image URL and its imageSign tag as public mutable fields, also reachable through
 * plain getters and setters with no validation.
 */
package com.calsalia.app.maia.base.common;

/**
 * 加载网络图片需要标识imageSign
 */
public class ImageDataBean {
    //图片地址
    public String imageUrl;
    //标识
    public String imageSign;

    public String getImageSign() {
        return imageSign;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageSign(String imageSign) {
        this.imageSign = imageSign;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
