/*
 * Declares an ARouter provider for choosing invoices through WeChat. The caller registers a
 * ChooseInvoiceCallback and then sends a request, either with defaults or with a
 * WechatkitInvoiceReq. Neither send method takes a callback, so the listener must be set before
 * sending to hear the outcome. The outcome arrives as a selected list, an open failure with its
 * code and message, or an open success.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.entity.WechatkitCardItemInfo;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

public interface WechatkitService extends IProvider {
    //初始化
    void init(Context context);

    //设置调起选择微信发票监听
    void setChooseInvoiceCallback(@Nullable ChooseInvoiceCallback invoiceCallback);

    //发起默认的拉取微信发票请求
    void sendChooseInvoiceReq();

    //配置相关参数发起拉取微信发票请求
    void sendChooseInvoiceReq(@Nullable WechatkitInvoiceReq invoiceReq);

    /**
     * 调起选择微信发票监听
     */
    interface ChooseInvoiceCallback {
        /**
         * 调起选择微信发票成功
         *
         * @param chooseResultList 选择回来的发票
         */
        void onWXInvoiceSelected(List<WechatkitCardItemInfo> chooseResultList);

        /**
         * 打开微信发票页面错误
         *
         * @param errCode 错误码
         * @param extMsg  错误描述
         */
        void onOpenPageFail(int errCode, String extMsg);

        /**
         * 打开微信发票界面成功的回调
         */
        void onOpenPageSuccess();
    }
}
