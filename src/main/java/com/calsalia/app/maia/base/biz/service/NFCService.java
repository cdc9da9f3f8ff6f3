/*
 * Declares NFC reading and writing offered through ARouter, with initNFC taking the Application.
 * Read and write outcomes go to the callback passed to each start method rather than being
 * returned, and writes accept either an NfcBean or a plain String.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;

import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * NFC读写服务
 */
public interface NFCService extends IProvider {
    void init(Context context);

    void initNFC(Application app);

    void openNfcRead() ;

    void closeNfcRead() ;

    void startNfcRead(MaiaNfcReadCallback callback) ;

    void startNfcWrite(NfcBean data, MaiaNfcWriteCallback callback) ;

    void startNfcWrite(String data, MaiaNfcWriteCallback callback) ;

    void stopNfcWrite() ;
}
