/*
 * Opens the WeChat card package to pick invoices through the WeChat OpenSDK and reports the
 * outcome through a stored callback. The app id comes from manifest meta-data. Each attempt builds
 * a fresh IWXAPI, checks install, id and registration in that order, then sends a multi-select
 * invoice request. Failures are logged and passed to the callback with a numeric code.
 */
package com.calsalia.app.maia.wechatkit.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;
import com.calsalia.app.maia.base.util.LogUtils;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信发票：通过微信 OpenSDK 拉起微信卡包选择发票。appId 取自 manifest 的 meta-data {@value #META_APP_ID}。
 * 失败码：1000 未安装微信，1001 拉起失败，1002 appId 未配置，1003 注册失败。
 */
@Route(path = BaseConstant.ServicePath.SERVICE_WECHATKIT)
public class WechatkitServiceImpl implements WechatkitService {

    public static final String META_APP_ID = "MAIA_WECHAT_APP_ID";

    private Context context;
    /**
     * May be null; in that case outcomes are only logged.
     */
    private ChooseInvoiceCallback invoiceCallback;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void setChooseInvoiceCallback(ChooseInvoiceCallback invoiceCallback) {
        this.invoiceCallback = invoiceCallback;
    }

    @Override
    public void sendChooseInvoiceReq() {
        sendChooseInvoiceReq(null);
    }

    @Override
    public void sendChooseInvoiceReq(WechatkitInvoiceReq invoiceReq) {
        // Falls back to the application context when init has not been called.
        Context ctx = context != null ? context : GlobalConfig.getApplication();
        String appId = readAppId(ctx);
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, appId, false);
        // Install is checked before the app id, so a phone without WeChat reports 1000 even when
        // the id is also missing.
        if (!api.isWXAppInstalled()) {
            fail(1000, "未安装微信");
        } else if (TextUtils.isEmpty(appId)) {
            fail(1002, "微信appId未配置");
        } else if (!api.registerApp(appId)) {
            fail(1003, "微信注册失败");
        } else {
            ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
            req.appId = appId;
            req.cardType = "INVOICE";
            req.canMultiSelect = "1";
            // Without a request object, the shop id and card id are sent empty.
            req.locationId = invoiceReq == null ? "" : invoiceReq.getShopId();
            req.cardId = invoiceReq == null ? "" : invoiceReq.getCardId();
            // Whole seconds since the epoch, truncated; for example, 12345678 ms gives "12345".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            req.nonceStr = String.valueOf(System.nanoTime());
            req.signType = "SHA1";
            req.cardSign = "";
            if (!api.sendReq(req)) {
                fail(1001, "微信拉起失败");
            } else if (invoiceCallback != null) {
                invoiceCallback.onOpenPageSuccess();
            }
        }
    }

    private void fail(int code, String message) {
        // The log line is the code, a pipe, then the message.
        LogUtils.w(code + "|" + message);
        if (invoiceCallback != null) {
            invoiceCallback.onOpenPageFail(code, message);
        }
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block or key gives null, which leads to code 1002 when WeChat is
            // installed.
            return info.metaData == null ? null : info.metaData.getString(META_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
