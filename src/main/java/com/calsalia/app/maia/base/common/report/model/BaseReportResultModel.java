/*
 * Result model for report calls.
 */
package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

/**
 * 上报接口的返回结果，code为0表示成功
 */
public class BaseReportResultModel implements Serializable {
    public String code;
    public String message;

    /**
     * Exact string comparison, so a null, "00" or " 0" code counts as failure.
     */
    public boolean isOk() {
        return "0".equals(code);
    }

    public String getMessage() {
        return message;
    }
}
