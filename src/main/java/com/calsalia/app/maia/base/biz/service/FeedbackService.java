/*
 * Contract for the feedback provider. showGuide takes devices as a JSON array string, and showPage
 * opens a page by classify id, optionally narrowed by an item code.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 意见反馈。
 */
public interface FeedbackService extends IProvider {

    /**
     * init necessary params
     */
    @Override
    void init(Context context);

    void showGuide(String deviceJsonArrayStr);

    void showPage(String classifyId);

    void showPage(String classifyId, String itemCode);

}
