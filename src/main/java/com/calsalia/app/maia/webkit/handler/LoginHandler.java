/*
 * Handles the "login" bridge paths through the AuthService found via RouteProvider. getToken
 * returns the current token, openLogin starts the login route when the token check fails, and
 * logout signs out and answers at once. handler returns false only for an unrecognised path; a
 * null message, a missing service or a collected web view all count as handled. has decides
 * whether a URL's host is on the host whitelist chosen by the AUTH_ENV meta-data value.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import com.alibaba.android.arouter.facade.Postcard;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginHandler implements IBridgehandler {

    public static final String HANDLER_NAME = "login";

    public static final String OPEN_LOGIN = "/openLogin";
    public static final String LOGOUT = "/logout";
    public static final String GET_TOKEN = "/getToken";
    public WeakReference<IMaiaWebView> webViewReference;
    /**
     * Used when AUTH_ENV is not 0; it holds every entry of hostWhiteList plus further hosts.
     */
    public String[] testHostWhiteList = new String[]{"company-sit.example", "company-uat.example", "company.example", "company-cn.example","local-offline"};
    public String[] hostWhiteList = new String[]{"company-cn.example", "company.example","local-offline"};

    public LoginHandler(IMaiaWebView webView) {
        webViewReference = new WeakReference<>(webView);
    }

    /**
     * 处理获取token、打开登录页、退出登录
     *
     * @param message
     * @return 路径无法识别时返回false，否则返回true
     */
    @Override
    public boolean handler(final Message message) {

        if (message == null) {
            return true;
        }

        // Looked up per call and may be null, so each path checks it before use.
        AuthService authService = RouteProvider.getInstance().getService(AuthService.class);

        if (GET_TOKEN.equals(message.getPath())) {

            if (webViewReference == null || authService == null) {
                return true;
            }

            IMaiaWebView webView = webViewReference.get();

            if (webView == null) {
                return true;
            }

            LogUtils.w("webViewReference url=" + webView.getUrl());
            // The reply is sent from the callback, after handler has already returned true.
            authService.getAccessToken(new AuthService.LoginTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("token", token);
                    // The view is read from the weak reference again at reply time.
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), params, 0, "成功", message.isInvokeFromQuickJs());
                }

                @Override
                public void onFail(String code, String msg) {
                    // A non-numeric code leaves errorCode at 0, so code "E1" is sent with status 0
                    // and the failure text.
                    int errorCode = 0;
                    try {
                        errorCode = Integer.parseInt(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> params1 = new HashMap<>();
                    BridgeUtil.requestJsMethod(webViewReference.get(), message.getQueryMap().get("callback"), params1, errorCode, msg, message.isInvokeFromQuickJs());
                }
            });
        } else if (OPEN_LOGIN.equals(message.getPath())) {
            final IMaiaWebView iMaiaWebView = webViewReference.get();
            if (iMaiaWebView == null || authService == null) {
                return true;
            }
            final FragmentActivity activity = ActivityUtils.findActivity(iMaiaWebView.getWebView(),FragmentActivity.class);

            if (activity == null) {
                return true;
            }

            // The login page opens only when the token check fails; a valid token gives just a
            // toast, and a network failure shows its text.
            authService.checkAccessToken(new AuthService.AuthCallback() {

                @Override
                public void onSuccess() {
                    ToastUtils.show(iMaiaWebView.getContext(), "应用异常");
                }

                @Override
                public void onNetworkFailed(String code, String message) {
                    ToastUtils.show(iMaiaWebView.getContext(), message);
                }

                @Override
                public void onFail(String code, String msg) {
                    Postcard postcard = authService.loginPostcard();
                    if (postcard != null) {
                        // NEW_TASK with CLEAR_TASK clears the current task when the login page
                        // starts.
                        postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        String callback = message.getQueryMap().get("callback");
                        // The page's JavaScript callback name travels to the login page as the
                        // "login_js_callback" extra.
                        postcard.withString("login_js_callback", callback);
                        // Starts the route for a result from this activity, with request code
                        // 1501.
                        postcard.navigation(activity, 1501);
                    }
                }
            });
        } else if (LOGOUT.equals(message.getPath())) {
            if (webViewReference == null || authService == null) {
                return true;
            }

            final IMaiaWebView webView = webViewReference.get();

            if (webView == null) {
                return true;
            }

            // Both outcome callbacks do nothing; the success reply below is sent without waiting
            // for logout to finish.
            authService.logout(new AuthService.LogoutCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(String code, String message) {
                }
            });

            Map<String, Object> params = new HashMap<>();
            // No reply is sent when the message has no query map.
            if (message.getQueryMap() != null) {
                BridgeUtil.requestJsMethod(webView, message.getQueryMap().get("callback"), params, 0, "成功", message.isInvokeFromQuickJs());
            }

        } else {
            return false;
        }

        return true;
    }

    public boolean has(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Message message = WebViewUtils.creatMessage(url);
            if (message != null && StringUtils.isNotEmpty(message.getHost())) {
                String[] whiteList;
                // An AUTH_ENV value of 0 selects hostWhiteList; any other value selects
                // testHostWhiteList.
                if ((int) AppUtils.readMetaData(webViewReference.get().getContext(), "AUTH_ENV") == 0) {
                    whiteList = hostWhiteList;
                } else {
                    whiteList = testHostWhiteList;
                }

                LogUtils.d(message.getHost() + "|" + whiteList);
                if (whiteList != null) {
                    for (String s : whiteList) {
                        // A host matches an entry exactly or as a subdomain: for entry "b.c", host
                        // "a.b.c" matches but "ab.c" does not. Because && binds tighter than ||,
                        // the prefix test applies only to the WEBKIT_HOST_OFFLINE entry, where a
                        // host that starts with that entry and a dot also matches.
                        if (message.getHost().equals(s) || message.getHost().endsWith("." + s)
                                || BaseConstant.WEBKIT_HOST_OFFLINE.equals(s) && message.getHost().startsWith(s + ".")) {
                            return true;
                        }
                    }
                }
            } else {
                LogUtils.w("message或host为空|" + url + "|" + message);
            }
        } else {
            LogUtils.w("url为空|" + url);
        }

        // An empty URL, a null message, an empty host or no matching entry all give false.
        return false;
    }
}
