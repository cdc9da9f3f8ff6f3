/*
 * Carries one activity-result triple so it can be posted as a single event.
 */
package com.calsalia.app.maia.base.entity;

import android.content.Intent;

/**
 * 页面返回结果(onActivityResult)，通过EventBus转发给网页的处理器
 */
public class ResultMessage {
    public int requestCode;
    public int resultCode;
    public Intent data;

    /**
     * Copies all three values as given; data may be null, as it can be in onActivityResult.
     */
    public static ResultMessage create(int requestCode, int resultCode, Intent data) {
        ResultMessage message = new ResultMessage();
        message.requestCode = requestCode;
        message.resultCode = resultCode;
        message.data = data;
        return message;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
