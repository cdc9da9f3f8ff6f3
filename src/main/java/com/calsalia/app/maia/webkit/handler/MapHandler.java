/*
 * Answers the "/gps" bridge path by asking the shared location manager for one location within a
 * wait limit. It then calls the page's named JavaScript callback with the coordinates or an error.
 * handler stores the message in mMessage, and startGetGpsInfo copies it to a final local before
 * the asynchronous request, so the reply uses the quick-JS flag of the call that started it. The
 * web view is held weakly and is looked up again only when the result arrives.
 */
package com.calsalia.app.maia.webkit.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.location.MaiaLocation;
import com.calsalia.app.maia.base.common.location.MaiaTencentLocationManager;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MapHandler implements IBridgehandler {
    public WeakReference<IMaiaWebView> webViewReference;
    public Message mMessage;
    public static final String HANDLER_NAME = "map";
    public static final String GPS = "/gps";
    public MapHandler(IMaiaWebView webView) {
        this.webViewReference = new WeakReference<>(webView);
    }

    @Override
    public boolean handler(Message message) {
        // Stays false for any path other than "/gps", telling the dispatcher that this handler did
        // not take the message.
        boolean hadleResult = false;
        if (message == null) {
            return hadleResult;
        }

        this.mMessage = message;
        String path = message.getPath();
        switch (path) {
            case GPS:
                // Default wait passed to the location manager when the query has no usable
                // maxWaitTime.
                long maxWaitTime = 30000;
                try {
                    // A value such as "5000" replaces the default. A non-numeric value like "abc"
                    // makes parseLong throw NumberFormatException, which the catch below swallows,
                    // so the default stays.
                    String maxWaitTimeStr = message.getQueryMap().get("maxWaitTime");
                    if (!TextUtils.isEmpty(maxWaitTimeStr))
                        maxWaitTime = Long.parseLong(maxWaitTimeStr);
                } catch (Exception e) {
                    // an invalid maxWaitTime keeps the default
                }
                startGetGpsInfo(maxWaitTime, message.getQueryMap().get("callback"));
                hadleResult = true;

                break;

            default:
                break;
        }

        return hadleResult;
    }

    private void startGetGpsInfo(long maxWaitTime, String callback) {
        final Message message = mMessage;
        MaiaTencentLocationManager.getInstance().getLocationSync(maxWaitTime, new MaiaTencentLocationManager.Callback() {
            @Override
            public void onResult(MaiaLocation location) {
                // A code of 0 is the only case treated as a fix. The payload is {data: {latitude,
                // longitude}}, with both numbers sent as strings.
                if (location != null && location.getCode() == 0) {
                    LogUtils.e("latitude ：" + location.getLatitude() +
                            " ；longitude = " + location.getLongitude());
                    Map<String, String> data = new HashMap<>();
                    data.put("latitude", String.valueOf(location.getLatitude()));
                    data.put("longitude", String.valueOf(location.getLongitude()));

                    Map<String, Object> params = new HashMap<>();
                    params.put("data", data);
                    BridgeUtil.requestJsMethod(webViewReference.get(), callback, params, 0, "成功", message.isInvokeFromQuickJs());
                } else {
                    // A null location is reported as code 1002 with a fixed message; otherwise the
                    // location's own code and message pass through unchanged.
                    BridgeUtil.requestJsMethod(webViewReference.get(),
                            callback,
                            null,
                            location == null ? 1002 : location.getCode(),
                            location == null ? "无法获取GPS信息" : location.getMessage(),
                            message.isInvokeFromQuickJs());
                }
            }
        });
    }

}
