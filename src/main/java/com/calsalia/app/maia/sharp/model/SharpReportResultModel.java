/*
 * Serializable result of a report call: a result code and message plus a separate error code and
 * message. There are no setters, so values arrive through the public fields.
 */
package com.calsalia.app.maia.sharp.model;

import java.io.Serializable;

/**
 * 事件上报结果
 */
public class SharpReportResultModel implements Serializable{

    /**
     * 结果码
     */
    public String code;

    /**
     * 结果信息
     */
    public String message;

    /**
     * 错误码
     */
    public String extraCode;

    /**
     * 错误信息
     */
    public String extraMessage;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getExtraMessage() {
        return extraMessage;
    }
}
