/*
 * Dispatches bridge messages from a web page to an IFloatWindowCallBack by matching the message
 * path against three fixed routes. The config route parses the "custom" query value as a JSON
 * array of WebBottomButtonBean and passes it, with the "callback" value, to configCustom. The
 * other two routes pass only the "callback" value, to showAction or to addFloatWindow. handler
 * returns true for all three routes, even when nothing is invoked, and false for any other path.
 */
package com.calsalia.app.maia.webkit.floatwindow.bridge;

import com.google.gson.reflect.TypeToken;
import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;

import java.util.List;
import java.util.Map;

/**
 * 悬浮窗NativeHandler
 */

public class FloatWindowHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "floatWindow";
    /**
     * 自定义
     */
    public static final String CONFIG = "/config";
    /**
     * 点击响应
     */
    public static final String SHOW_ACTION = "/showAction";
    /**
     * 悬浮窗口
     */
    public static final String ADD_FLOAT_WINDOW = "/addFloatWindow";

    /**
     * May be null; each branch checks it and still reports the message as handled.
     */
    public IFloatWindowCallBack floatWindowCallBack;

    public FloatWindowHandler(IFloatWindowCallBack floatWindowCallBack) {
        this.floatWindowCallBack = floatWindowCallBack;
    }

    @Override
    public boolean handler(Message msg) {
        String path = msg.getPath();
        // A String switch calls path.hashCode(), so getPath() must not return null here.
        switch (path) {
            case CONFIG:
                Map<String, String> queryMap = msg.getQueryMap();
                // Without a query map this route invokes nothing but still returns true.
                if (null != queryMap) {
                    String custom = queryMap.get("custom");
                    String callback = queryMap.get("callback");
                    if (null != floatWindowCallBack) {
                        try {
                            List<WebBottomButtonBean> listButton = JsonUtils.fromJsonArray(custom, new TypeToken<List<WebBottomButtonBean>>() {
                            }.getType());
                            floatWindowCallBack.configCustom(listButton, callback);
                        } catch (Exception e) {
                            // Any parse failure still calls configCustom, with a null list, so the
                            // callback value reaches the receiver either way.
                            floatWindowCallBack.configCustom(null, callback);
                        }
                    }
                }
                break;
            case SHOW_ACTION:
                if (null != floatWindowCallBack) {
                    queryMap = msg.getQueryMap();
                    if (null != queryMap) {
                        String callback = queryMap.get("callback");
                        floatWindowCallBack.showAction(callback);
                    } else {
                        // With no query map the receiver gets an empty callback string rather than
                        // null.
                        floatWindowCallBack.showAction("");
                    }
                }
                break;
            case ADD_FLOAT_WINDOW:
                if (null != floatWindowCallBack) {
                    queryMap = msg.getQueryMap();
                    if (null != queryMap) {
                        String callback = queryMap.get("callback");
                        floatWindowCallBack.addFloatWindow(callback);
                    } else {
                        floatWindowCallBack.addFloatWindow("");
                    }
                }
                break;
            default:
                // Returning false tells the caller this handler did not take the path.
                return false;
        }
        return true;
    }
}
