/*
 * Serves the "browser" bridge calls "/setTheme" and "/canIUse". setTheme parses hex colors and a
 * light-mode flag from the query, then either applies them to the current page through
 * IBroswerCallBack (page 0) or stores them in the BundleHandlerContainer singleton (page 1).
 * canIUse takes a bridge URL, finds the handler registered under its host in the web view's
 * handler map, and reflectively scans that handler's fields for a value equal to the URL's path.
 * canIUse replies through BridgeUtil.requestJsMethod with 0 for supported, 1000 for a bad url and
 * 1001 for unsupported.
 */
package com.calsalia.app.maia.webkit.handler;

import android.graphics.Color;
import android.text.TextUtils;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.callback.IBroswerCallBack;
import com.calsalia.app.maia.webkit.common.BundleHandlerContainer;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class BrowserHandler implements IBridgehandler {
    /**
     * Receives page 0 themes; when it is null, setTheme does nothing but still returns true.
     */
    public IBroswerCallBack iBroswerCallBack;//导航桥方法
    public WeakReference<IMaiaWebView> mWebViewReference;
    public static final String HANDLER_NAME = "browser";
    public static final String SET_THEME = "/setTheme";
    public static final String CAN_IUSE = "/canIUse";

    public BrowserHandler(IMaiaWebView iMaiaWebView, IBroswerCallBack iBroswerCallBack) {
        this.mWebViewReference = new WeakReference<>(iMaiaWebView);
        this.iBroswerCallBack = iBroswerCallBack;
    }

    /**
     * 校验方法是否存在
     */
    private boolean checkMethods(Message message, IBridgehandler iBridgehandler) {

        // Reads every field declared on the handler's own class, private and static included, and
        // matches when any value's toString equals the path, so "/record" matches AudioHandler's
        // RECORD constant. Fields of superclasses are not scanned, and reflection errors are
        // logged and count as no match.
        try {
            Field[] declaredFields = iBridgehandler.getClass().getDeclaredFields();
            if (declaredFields != null) {
                for (Field declaredField : declaredFields) {
                    declaredField.setAccessible(true);
                    Object object = declaredField.get(iBridgehandler);
                    if (object != null) {
                        String methodString = object.toString();
                        if (methodString.equals(message.getPath())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return false;
    }

    /**
     * 处理颜色
     */
    private int getColor(String color) {
        // Alpha defaults to opaque, so six-digit colors are fully opaque.
        int A = 255;
        int R = 0;
        int G = 0;
        int B = 0;
        int argbColor = 0;
        try {
            // Expects hex without "#": "FF0000" gives A 255, R 255, G 0, B 0, which is opaque red,
            // and "80FF0000" gives the same red at alpha 128. Any other length, such as "#FF0000",
            // or invalid hex leaves the result 0.
            if (color != null && (color.length() == 6 || color.length() == 8)) {
                switch (color.length()) {
                    case 6: {
                        R = Integer.parseInt(color.substring(0, 2), 16);
                        G = Integer.parseInt(color.substring(2, 4), 16);
                        B = Integer.parseInt(color.substring(4, 6), 16);
                        break;
                    }
                    case 8: {
                        A = Integer.parseInt(color.substring(0, 2), 16);
                        R = Integer.parseInt(color.substring(2, 4), 16);
                        G = Integer.parseInt(color.substring(4, 6), 16);
                        B = Integer.parseInt(color.substring(6, 8), 16);
                        break;

                    }
                }
                argbColor = Color.argb(A, R, G, B);
            }
        } catch (Exception e) {

        }
        return argbColor;
    }


    @Override
    public boolean handler(Message message) {
        // Logs the whole message serialized to JSON.
        LogUtils.d("handler|" + JSON.toJSONString(message));
        switch (message.getPath()) {
            case SET_THEME:
                // Without a query map nothing is set, yet the call still counts as handled.
                if (iBroswerCallBack != null && message.getQueryMap() != null) {
                    int page;
                    try {
                        // A missing or non-numeric page becomes -1, which the check below rejects.
                        page = Integer.parseInt(message.getQueryMap().get("page"));
                    } catch (Exception e) {
                        page = -1;
                    }
                    //页面不符合要求不做操作
                    if (page != 0 && page != 1) {
                        // Pages other than 0 and 1 are ignored but still reported as handled.
                        return true;
                    }

                    String fontColor = message.getQueryMap().get("textColor");//字体颜色
                    String barColor = message.getQueryMap().get("barColor");//背景色
                    String statusBarColor = message.getQueryMap().get("statusBarColor");//状态栏颜色
                    String statusBarLightMode = message.getQueryMap().get("statusBarLightMode");//状态栏亮色模式
                    //根据信息设置
                    int fontColorInt = StringUtils.isNotEmpty(fontColor) ? getColor(fontColor) : 0;
                    // Missing or empty colors become 0. The status bar value goes through getColor
                    // in both branches, and getColor also yields 0 for null or empty input.
                    int barColorInt = StringUtils.isNotEmpty(barColor) ? getColor(barColor) : 0;
                    int statusBarColorInt = StringUtils.isNotEmpty(statusBarColor) ? getColor(statusBarColor) : getColor(statusBarColor);
                    //状态栏模式
                    boolean lightMode = false;
                    if (StringUtils.isNotEmpty(statusBarLightMode)) {
                        try {
                            // parseBoolean is true only for "true", ignoring case, and false for
                            // anything else.
                            lightMode = Boolean.parseBoolean(statusBarLightMode);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    // Page 0 applies the theme at once; page 1 only stores it in the container
                    // singleton.
                    if (page == 0) {
                        //动态设置
                        iBroswerCallBack.setTitle(statusBarColorInt, fontColorInt, barColorInt, lightMode);
                    } else {
                        //预先设置
                        BundleHandlerContainer.getInstance().setTitleTextColor(fontColorInt);
                        BundleHandlerContainer.getInstance().setTitleBarColor(barColorInt);
                        BundleHandlerContainer.getInstance().setStatusBarColor(statusBarColorInt);
                        BundleHandlerContainer.getInstance().setStatusBarLightMode(lightMode);
                    }
                }
                break;
            case CAN_IUSE:
                // Only a null reference is rejected here; the result of get() is used without a
                // check.
                if (mWebViewReference == null) {
                    return false;
                }
                IMaiaWebView webViewCur = mWebViewReference.get();
                // The handler map is taken from whichever bridge web view class backs the
                // IMaiaWebView.
                Map<String, IBridgehandler> messageHandlers = webViewCur.getWebView() instanceof BridgeWebView ? ((BridgeWebView) webViewCur.getWebView()).getMessageHandlers() : ((com.calsalia.app.maia.webkit.BridgeX5WebView) webViewCur.getWebView()).getMessageHandlers();
                String url = message.getQueryMap().get("url");
                // An empty or missing url replies code 1000.
                if (TextUtils.isEmpty(url)) {
                    BridgeUtil.requestJsMethod(webViewCur, message.getQueryMap().get("callback"), null, 1000, "url传参非法", message.isInvokeFromQuickJs());
                } else {
                    Message targetMessage = WebViewUtils.creatMessage(url);
                    // The URL's host picks the handler (for example "audio") and its path names
                    // the method (for example "/record").
                    IBridgehandler anInterface = messageHandlers.get(targetMessage.getHost());
                    if (anInterface != null && anInterface.getClass() != null) {
                        // A handler that is found and declares a field equal to the path replies
                        // 0; otherwise the reply is 1001.
                        if (checkMethods(targetMessage, anInterface)) {
                            BridgeUtil.requestJsMethod(webViewCur, message.getQueryMap().get("callback"), null, 0, "成功", message.isInvokeFromQuickJs());
                        } else {
                            BridgeUtil.requestJsMethod(webViewCur, message.getQueryMap().get("callback"), null, 1001, "不支持此功能", message.isInvokeFromQuickJs());
                        }
                    } else {
                        BridgeUtil.requestJsMethod(webViewCur, message.getQueryMap().get("callback"), null, 1001, "不支持此功能", message.isInvokeFromQuickJs());
                    }
                }
                break;
            default:
                // Any other path is left unhandled by returning false.
                return false;
        }
        return true;
    }
}
