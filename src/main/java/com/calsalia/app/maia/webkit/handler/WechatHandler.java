/*
 * Handles bridge messages for the path "/invoice" by asking a WechatkitService, found through
 * RouteProvider, to show an invoice chooser, and reports the outcome to JS through
 * BridgeUtil.requestJsMethod. The handler method stores the message, gets the web view from a weak
 * reference and requires a non-empty query map before it dispatches on the path. openWXInvoicePage
 * registers a callback on the service and then sends the request. Failures are reported to the
 * query's "callback" function and selections to its "selectCallback" function.
 */
package com.calsalia.app.maia.webkit.handler;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.biz.service.WechatkitService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.WechatkitCardItemInfo;
import com.calsalia.app.maia.base.entity.WechatkitInvoiceReq;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WechatHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "wechat";
    public static final String INVOICE = "/invoice";

    /**
     * Held weakly so this handler does not keep the web view reachable; once the reference is
     * cleared, handler returns false for every message.
     */
    public WeakReference<IMaiaWebView> mSoftReference;
    /**
     * openWXInvoicePage reads this field, so handler must assign the incoming message before
     * calling that method.
     */
    public Message mMessage;

    public WechatHandler(IMaiaWebView maiaWebView) {
        this.mSoftReference = new WeakReference<>(maiaWebView);
    }

    private void openWXInvoicePage(@NonNull final IMaiaWebView maiaWebView, final Map<String, String> queryMap) {
        final WechatkitService service = RouteProvider.getInstance().getService(WechatkitService.class);
        // When the service is absent, the request ends after logging and no JS callback is
        // invoked.
        if (service == null) {
            LogUtils.e("Can not find \"com.calsalia.app.maia.wechatkit:maia-wechatkit: ${xxx}\" in your build.gradle");
            return;
        }
        // Copied into a local so the asynchronous callbacks keep this request's value, even if a
        // later call to handler replaces mMessage.
        final boolean invokeFromQuickJs = mMessage.isInvokeFromQuickJs();
        // The callback is registered before the request is sent, so the service already holds it
        // when results arrive.
        service.setChooseInvoiceCallback(new WechatkitService.ChooseInvoiceCallback() {
            @Override
            public void onOpenPageSuccess() {

            }

            @Override
            public void onOpenPageFail(int errorCode, String errorMsg) {
                // The invoke source is taken from the message that started this request. A code
                // not listed in WechatStatus keeps its raw value but carries the fallback message.
                BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("callback"), null, errorCode, WechatStatus.typeOfValue(errorCode).message(), invokeFromQuickJs);
            }

            @Override
            public void onWXInvoiceSelected(List<WechatkitCardItemInfo> cardItemInfoList) {
                // Each selected card becomes a map with the keys cardId, encryptCode and appID;
                // for example, two cards give a two-element list under "data".
                List<Map<String, String>> data = new ArrayList<>();
                for (WechatkitCardItemInfo info : cardItemInfoList) {
                    Map<String, String> map = new HashMap<>();
                    map.put("cardId", info.getCardId());
                    map.put("encryptCode", info.getEncryptCode());
                    map.put("appID", info.getAppId());
                    data.add(map);
                }
                Map<String, Object> maps = new HashMap<>();
                maps.put("data", data);
                BridgeUtil.requestJsMethod(maiaWebView, queryMap.get("selectCallback"), maps, WechatStatus.SUCCESS.status(), WechatStatus.SUCCESS.message(), invokeFromQuickJs);
            }
        });
        // shopId and cardId come straight from the query map and are null when absent.
        service.sendChooseInvoiceReq(WechatkitInvoiceReq.build(queryMap.get("shopId"), queryMap.get("cardId")));
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) return false;
        this.mMessage = message;
        IMaiaWebView maiaWebView = this.mSoftReference.get();
        if (maiaWebView == null) return false;
        Map<String, String> queryMap = message.getQueryMap();
        // Without query parameters there is no callback name to reply to, so even "/invoice"
        // returns false.
        if (queryMap == null || queryMap.isEmpty()) return false;
        String key = message.getPath();
        switch (key) {
            case INVOICE:
                openWXInvoicePage(maiaWebView, message.getQueryMap());
                return true;
            default:
                return false;
        }
    }
}
