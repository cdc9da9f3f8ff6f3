/*
 * Holds the code and message strings returned by the watermark report call.
 */
package com.calsalia.app.maia.watermark.model;

import java.io.Serializable;

/**
 * 水印上报接口返回
 */
public class WMResponseModel implements Serializable {

    public String code;

    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
