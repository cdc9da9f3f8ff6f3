/*
 * Exposes the NFC service under a routing path and hands each call to the shared MaiaNfcManager
 * instance, logging the call name first. All NFC state lives in that manager, not in this object,
 * so every instance drives the same reader and writer.
 */
package com.calsalia.app.maia.nfc.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Application;
import android.content.Context;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.nfc.manager.MaiaNfcManager;

/**
 * The router finds this implementation by this path, so callers and this module must use the same
 * string.
 */
@Route(path = "/maia_nfc/service/nfc")
public class NFCServiceImpl implements NFCService {

    public Context mContext;

    @Override
    public void init(Context context) {
        // Stores the context only; no NFC setup happens here, which initNFC does with the
        // Application.
        this.mContext = context;
    }

    @Override
    public void initNFC(Application application) {
        LogUtils.d("init NFC");
        MaiaNfcManager.get().initNFC(application);
    }

    @Override
    public void openNfcRead() {
        LogUtils.d("openNfcRead NFC");
        MaiaNfcManager.get().openNfcRead();
    }

    @Override
    public void closeNfcRead() {
        LogUtils.d("closeNfcRead NFC");
        MaiaNfcManager.get().closeNfcRead();
    }

    @Override
    public void startNfcRead(MaiaNfcReadCallback mMaiaNfcReadCallback) {
        LogUtils.d("startNfcRead NFC");
        MaiaNfcManager.get().startNfcRead(mMaiaNfcReadCallback);
    }

    @Override
    public void startNfcWrite(String info, MaiaNfcWriteCallback mMaiaNfcWriteCallback) {
        LogUtils.d("startNfcWrite NFC");
        MaiaNfcManager.get().startNfcWrite(info, mMaiaNfcWriteCallback);
    }

    @Override
    public void stopNfcWrite() {
        LogUtils.d("stopNfcWrite NFC");
        MaiaNfcManager.get().stopNfcWrite();
    }

    /**
     * Overload of the String-based startNfcWrite that passes a whole NfcBean to the manager, so
     * the manager can write both its fields.
     */
    @Override
    public void startNfcWrite(NfcBean info, MaiaNfcWriteCallback mMaiaNfcWriteCallback) {
        LogUtils.d("startNfcWrite NFC");
        MaiaNfcManager.get().startNfcWrite(info, mMaiaNfcWriteCallback);
    }
}
