/*
 * Serves NFC read, write and disable requests from the page by forwarding them to the NFCService
 * found through RouteProvider. It answers the named JavaScript callback with an NFCStatus code and
 * message. handler rejects a call with no query parameters or no live web view, then captures the
 * web view and query map in final locals that the asynchronous service callbacks use. Read and
 * write map the service's numeric error codes onto NFCStatus values. Each recognised path returns
 * true as soon as the work is started, not when it finishes.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.download.EncodeUtils;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NFCHandler implements IBridgehandler {
    public WeakReference<IMaiaWebView> webViewReference;
    public static final String HANDLER_NAME = "nfc";
    public static final String READ = "/read";
    public static final String WRITE = "/write";
    public static final String DISABLE = "/disable";

    public NFCHandler(IMaiaWebView webView) {
        this.webViewReference = new WeakReference<>(webView);
    }

    /**
     * Looked up again on every use instead of being cached, so disable performs two lookups.
     */
    public static NFCService getService() {
        return RouteProvider.getInstance().getService(NFCService.class);
    }

    @Override
    public boolean handler(final Message message) {
        if (message == null) {
            return false;
        }

        Map<String, String> map = message.getQueryMap();
        // An empty query is rejected outright, so even disable needs at least one parameter, such
        // as callback.
        if (map == null || map.isEmpty()) {
            return false;
        }

        if (webViewReference == null) {
            return false;
        }

        // Kept as a strong local that the service callbacks hold, so they can still answer this
        // web view after the weak reference would otherwise clear.
        final IMaiaWebView iMaiaWebView = webViewReference.get();
        if (iMaiaWebView == null) {
            return false;
        }
        final Map<String, String> queryMap = map;
        boolean handleSuccess = false;
        String path = message.getPath();
        switch (path) {
            case READ:
                handleSuccess = true;
                getService().startNfcRead(new MaiaNfcReadCallback() {

                    @Override
                    public void onRead(NfcBean info) {
                        String cardNo = "cardNo";
                        String content = "content";
                        String identifier = "identifier";
                        Map<String, String> data = new HashMap<>();
                        // Only the fields the card supplied are added. content and identifier are
                        // URL-encoded while cardNo is sent as is, so a card with only a number
                        // yields {data: {cardNo: ...}}.
                        if (info.CardNo != null) {
                            data.put(cardNo, info.CardNo);
                        }
                        if (info.Info != null) {
                            data.put(content, EncodeUtils.urlEncode(info.Info));
                        }
                        if (info.Identifier != null) {
                            data.put(identifier, EncodeUtils.urlEncode(info.Identifier));
                        }

                        Map<String, Object> params = new HashMap<>();
                        params.put("data", data);
                        BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), params, NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(int error, String errorMsg) {
                        // Service error 2 maps to READ_FAIL (1001), 3 to 1003, 4 to 1004 and 6 to
                        // 1006. Every other code, including 5, is reported as UNKOWN_ERROR (-1).
                        if (error == 2) {//nfc读取失败
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.READ_FAIL.status(), NFCStatus.READ_FAIL.message(), message.isInvokeFromQuickJs());
                        } else if (error == 3) {//不支持nfc
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.NO_SUPPORT.status(), NFCStatus.NO_SUPPORT.message(), message.isInvokeFromQuickJs());
                        } else if (error == 4) {//设备未打开nfc开关
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.NO_OPEN.status(), NFCStatus.NO_OPEN.message(), message.isInvokeFromQuickJs());
                        } else if (error == 6) {//NFC权限未打开
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.PERMISSION_DENIED.status(), NFCStatus.PERMISSION_DENIED.message(), message.isInvokeFromQuickJs());
                        } else {
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.UNKOWN_ERROR.status(), NFCStatus.UNKOWN_ERROR.message(), message.isInvokeFromQuickJs());
                        }
                    }
                });
                break;

            case WRITE:
                handleSuccess = true;
                String content = map.get("content");
                String identifier = map.get("identifier");
                // Either content or identifier is enough. When both are null or empty, the call
                // answers PARAM_CONTENT without contacting the service, yet still returns true.
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(identifier)) {
                    BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.PARAM_CONTENT.status(), NFCStatus.PARAM_CONTENT.message(), message.isInvokeFromQuickJs());
                    return handleSuccess;
                }
                // Either argument may be null or empty here, since only the case where both are
                // empty is rejected above.
                NfcBean info = NfcBean.build(content,identifier);
                getService().startNfcWrite(info, new MaiaNfcWriteCallback() {
                    @Override
                    public void onSuccess() {
                        BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                    }

                    @Override
                    public void onFail(int error, String errorMsg) {
                        // Write adds code 5 to the read mapping, and its code 2 becomes WRITE_FAIL
                        // (1002) rather than READ_FAIL.
                        if (error == 2) {//nfc写入失败
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.WRITE_FAIL.status(), NFCStatus.WRITE_FAIL.message(), message.isInvokeFromQuickJs());
                        } else if (error == 3) {//不支持nfc
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.NO_SUPPORT.status(), NFCStatus.NO_SUPPORT.message(), message.isInvokeFromQuickJs());
                        } else if (error == 4) {//设备未打开nfc开关
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.NO_OPEN.status(), NFCStatus.NO_OPEN.message(), message.isInvokeFromQuickJs());
                        } else if (error == 5) {//nfc写入内容为null
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.WRITE_DATA_NULL.status(), NFCStatus.WRITE_DATA_NULL.message(), message.isInvokeFromQuickJs());
                        } else if (error == 6) {//NFC权限未打开
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.PERMISSION_DENIED.status(), NFCStatus.PERMISSION_DENIED.message(), message.isInvokeFromQuickJs());
                        } else {
                            BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.UNKOWN_ERROR.status(), NFCStatus.UNKOWN_ERROR.message(), message.isInvokeFromQuickJs());
                        }

                    }

                });
                break;

            case DISABLE:
                handleSuccess = true;
                // Both the reader and the writer are stopped, and success is reported immediately
                // without waiting on the service.
                getService().closeNfcRead();
                getService().stopNfcWrite();
                BridgeUtil.requestJsMethod(iMaiaWebView, queryMap.get("callback"), null, NFCStatus.SUCCESS.status(), NFCStatus.SUCCESS.message(), message.isInvokeFromQuickJs());
                break;

            default:
                break;

        }

        // False only for unrecognised paths; the earlier returns cover the rejected inputs.
        return handleSuccess;
    }

}
