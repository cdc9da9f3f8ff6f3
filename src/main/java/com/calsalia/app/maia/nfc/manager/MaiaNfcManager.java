/*
 * Keeps the app's one shared NFC state: whether a read or a write session is open, the callback
 * for each, and the data to write. initNFC hooks every activity's lifecycle so that the resumed
 * activity routes scanned tags through foreground dispatch to NFCTempActivity, which passes them
 * to handlePendingIntent. The start and open methods set the session flags and callbacks, then
 * check the device NFC status, which may report a failure at once. Results travel as int codes
 * through notifyNfcReadResult and notifyNfcWriteResult, and these do nothing unless the matching
 * session is open and has a callback.
 */
package com.calsalia.app.maia.nfc.manager;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.nfc.NFCTempActivity;
import com.calsalia.app.maia.nfc.utils.NfcUtils;

/**
 * NFC标签读写管理类
 *
 */
public class MaiaNfcManager {


    public Application mContext;
    public NfcAdapter mNfcAdapter;

    /**
     * A read session stays open across tags until closeNfcRead; a write session is closed after
     * each tag or after a failed status check.
     */
    public boolean isOpenNFCRead = false; //默认关闭
    public boolean isOpenNFCWrite = false; //默认关闭

    /**
     * Content for the next write; handlePendingIntent refuses it when it is null or when both Info
     * and Identifier are empty.
     */
    public NfcBean nfcBean;

    public MaiaNfcWriteCallback writeCallback;
    public MaiaNfcReadCallback readCallback;

    public PendingIntent mPendingIntent;

    /**
     * The instance is created when Holder is first loaded, which is on the first call to get.
     */
    public static class Holder {
        public static final MaiaNfcManager mInstance = new MaiaNfcManager();
    }

    public static MaiaNfcManager get() {
        return Holder.mInstance;
    }

    private MaiaNfcManager() {

    }

    //===============================================
    //      业务相关
    //===============================================

    /**
     * 初始化NFC
     * @param context
     */
    public void initNFC(Application context) {
        this.mContext = context;
        mContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The adapter and PendingIntent are refreshed for each started activity, and the
                // PendingIntent opens NFCTempActivity with an empty jump URL. From Android 12 a
                // PendingIntent must state its mutability, and this one is made mutable so the
                // system can add the tag extras to it.
                mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                mPendingIntent = PendingIntent.getActivity(activity, 0, NFCTempActivity.buildIntentForNFC(activity, ""), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0); //内部TempActivity处理
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (mNfcAdapter != null) {
                    // Null filters and tech lists make this activity receive every discovered tag
                    // while it is in the foreground.
                    mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (mNfcAdapter != null) {
                    // Foreground dispatch has to be disabled before the activity leaves the
                    // foreground, so pausing is where it is turned off.
                    mNfcAdapter.disableForegroundDispatch(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });

    }

    /**
     *  外部：开始NFC数据读取
     * @param callback
     */
    public void startNfcRead(MaiaNfcReadCallback callback) {
        this.readCallback = callback;
        this.isOpenNFCRead = true;

        checkNFCStatus();
    }

    /**
     * 外部：开启NFC数据读取（沿用已有回调）
     */
    public void openNfcRead() {
        // Reuses the callback from an earlier startNfcRead; with none set, results are dropped
        // silently.
        this.isOpenNFCRead = true;

        checkNFCStatus();
    }

    /**
     * 外部：关闭NFC数据读取
     */
    public void closeNfcRead() {
        this.isOpenNFCRead = false;
    }

    /**
     * 外部：开始NFC数据写入
     *
     * @param content
     */
    public void startNfcWrite(String content, MaiaNfcWriteCallback callback) {
        this.writeCallback = callback;
        this.nfcBean = NfcBean.build(content);
        this.isOpenNFCWrite = true;

        checkNFCStatus();
    }

    /**
     * 外部：开始NFC数据写入
     *
     * @param nfcBean
     */
    public void startNfcWrite(NfcBean nfcBean, MaiaNfcWriteCallback callback) {
        this.writeCallback = callback;
        this.nfcBean = nfcBean;
        this.isOpenNFCWrite = true;

        checkNFCStatus();
    }

    /**
     * 外部：关闭NFC数据写入
     */
    public void stopNfcWrite() {
        this.isOpenNFCWrite = false;
    }

    //检查设置中当前NFC状态
    private void checkNFCStatus() {
        if (mContext != null) {
            // A status of -1 reports nothing and leaves the session open; any other code goes to a
            // callback, with write taking precedence over read.
            int status = NfcUtils.get().ifNFCUse(mContext);
            if (status != -1) {
                if (isOpenNFCWrite) {
                    // The notify call must come before stopNfcWrite, because notifyNfcWriteResult
                    // returns early once the write flag is cleared.
                    notifyNfcWriteResult(status); //通知
                    stopNfcWrite(); // 停止NFC写入
                } else {
                    notifyNfcReadResult(status, null);
                }
            }
        }

    }

    /**
     * NFC中NDEF标准：Ndef TAG 或 NDefFormat TAG
     * @param intent    NFC标签中的信息
     */
    public void handlePendingIntent(Intent intent) {
        String rfid = NfcUtils.get().readNfcCardNo(intent);  //NFC标签ID
        // When both sessions are open, a tag is written and not read.
        if (isOpenNFCWrite) {
            // Example: an empty Info with Identifier A1 still counts as content; if both are
            // empty, the caller gets code 5.
            if (nfcBean != null  && !(TextUtils.isEmpty(nfcBean.Info) && TextUtils.isEmpty(nfcBean.Identifier))) {
                //写入NFC标签数据
                int writeResult = NfcUtils.get().writeNFC(intent, nfcBean);
                LogUtils.d(" writeTag | result:" + writeResult);
                notifyNfcWriteResult(writeResult); //写入结果反馈
            } else {
                LogUtils.e("写入内容，无数据，还请检查");
                notifyNfcWriteResult(5);
            }
            stopNfcWrite(); //停止写入状态
        } else if(isOpenNFCRead) {
            try {
                NdefRecord ndef = NfcUtils.get().readNdefRecord(intent);

                if (ndef != null) {
                    String info = NfcUtils.get().parseTextRecord(ndef);  //NFC标签自定义Info
                    String identifier = NfcUtils.get().parseTextIdentifier(ndef);  //NFC标签自定义Identifier

                    // A tag with an NDEF record but neither text nor identifier falls through to
                    // the failure path, as does any exception thrown while reading.
                    if (info != null || identifier != null) {
                        notifyNfcReadResult(1, NfcBean.build(rfid, info, identifier)); // NFC读取成功
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.e("NFC读取失败，请重试:" + e.toString());
            }
            LogUtils.e("NFC读取失败，请重试");
            notifyNfcReadResult(2, null); //读取失败
        }

    }

    //===============================================
    //      回调相关
    //===============================================

    /**
     * 通知NFC读取结果
     *
     * @param result
     */
    public void notifyNfcReadResult(int result, NfcBean nfcBean) {
        if (!isOpenNFCRead) { //无需读取数据
            return;
        }

        if (readCallback == null) { //无回调
            return;
        }

        // Code 5 and any other unlisted value produce no callback for a read.
        switch (result) {
            case 1:
                readCallback.onRead(nfcBean);
                break;
            case 2:
                readCallback.onFail(result, "读取失败！");
                break;
            case 3:
                readCallback.onFail(result, "设备不支持NFC！");
                break;
            case 4:
                readCallback.onFail(result, "请在系统设置中先启用NFC功能！");
                break;
            case 6:
                readCallback.onFail(result, "请打开应用NFC权限！");
                break;
        }


    }

    /**
     * 通知NFC标签写入结果
     * @param result
     */
    public void notifyNfcWriteResult(int result) {
        if (!isOpenNFCWrite) { //无需反馈
            return;
        }

        if (writeCallback == null) { //无回调
            return;
        }

        // Codes outside 1 to 6 give no callback, and the code passed to onFail is the same number
        // the switch matched.
        switch (result) {
            case 1:
                writeCallback.onSuccess();
                break;
            case 2:
                writeCallback.onFail(result, "写入失败！");
                break;
            case 3:
                writeCallback.onFail(result, "设备不支持NFC！");
                break;
            case 4:
                writeCallback.onFail(result, "请在系统设置中先启用NFC功能！");
                break;
            case 5:
                writeCallback.onFail(result, "写入内容不可为空！");
                break;
            case 6:
                writeCallback.onFail(result, "请打开应用NFC权限！");
                break;
        }
    }

}
