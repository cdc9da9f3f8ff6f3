/*
 * Answers the page's requests for user info, token and auth code through the ILoginInfo configured
 * in BridgeManager. User info is returned at once. Token and auth-code requests only start the
 * work, and the results arrive later as EventBus events on the main thread. Those events are
 * forwarded to mJsCallback, which each incoming message replaces, so a result always goes to the
 * callback of the latest request. The handler registers with EventBus in its constructor and
 * unregisters when the lifecycle owner reaches ON_DESTROY.
 */
package com.calsalia.app.maia.webkit.handler.miniapp;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calsalia.app.maia.base.entity.IMaiaWebView;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.CollectionUtils;
import com.calsalia.app.maia.webkit.AuthCodeInfo;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.ILoginInfo;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.TokenInfo;
import com.calsalia.app.maia.webkit.UserInfo;
import com.calsalia.app.maia.webkit.common.BridgeManager;
import com.calsalia.app.maia.webkit.handler.TypeStatus;
import com.calsalia.app.maia.webkit.util.BridgeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiniAppLoginInfoHandler implements IBridgehandler, LifecycleObserver {
    public static final String HANDLER_NAME = "mauser";
    public static final String PATH_GET_USER_INFO = "/getUserInfo";
    public static final String PATH_GET_TOKEN = "/getToken";
    public static final String PATH_GET_AUTH_CODE = "/getAuthCode";
    public static final String PRAM_REFRESH = "refresh";
    public static final String PRAM_DATA = "data";
    public static final String PARAM_CALLBACK = "callback";
    public static final String PARAM_TOKEN = "token";

    public final WeakReference<IMaiaWebView> mWebViewReference;
    /**
     * Reset to null on every message, so a request without a callback leaves later events with
     * nowhere to go. Before any message it is null, and requestJsMethod then sends nothing.
     */
    public String mJsCallback;
    //消息对象
    public Message mMessage;

    /**
     * Becomes both a lifecycle observer and an EventBus subscriber; onDestroy undoes only the
     * EventBus registration.
     */
    public MiniAppLoginInfoHandler(IMaiaWebView webView, LifecycleOwner lifecycleOwner) {
        mWebViewReference = new WeakReference<>(webView);
        lifecycleOwner.getLifecycle().addObserver(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean handler(Message message) {
        if (message == null) {
            return false;
        }
        mMessage = message;

        String path = mMessage.getPath();
        ILoginInfo loginInfo = BridgeManager.getInstance().getWebKitConfig().getLoginInfo();
        //获取回调函数
        mJsCallback = null;
        if (!CollectionUtils.isEmpty(mMessage.getQueryMap())) {
            mJsCallback = mMessage.getQueryMap().get(PARAM_CALLBACK);
        }
        //是否有接口实现
        if (loginInfo == null) {
            //没有接口实现
            requestJsMethod(mJsCallback, null, MiniAppLoginInfoStatus.CODE_NO_IMPL);
            // Returns true for any path, known or not, once CODE_NO_IMPL has been sent.
            return true;
        }
        Map<String, String> params = mMessage.getQueryMap();
        switch (path) {
            case PATH_GET_USER_INFO:
                UserInfo userInfo = loginInfo.getUserInfo();
                callbackUserInfoToH5(userInfo);
                break;
            case PATH_GET_TOKEN:
                // A missing or empty refresh counts as "0". Only the exact string "1" forces
                // refreshToken, so "true" just calls getTokenAsync. Either way the result arrives
                // later through receiveLoginInfo.
                String refresh = TextUtils.isEmpty(params.get(PRAM_REFRESH)) ? "0" : params.get(PRAM_REFRESH);
                if (TextUtils.equals(refresh, "1")) {
                    loginInfo.refreshToken();
                } else {
                    loginInfo.getTokenAsync();
                }
                break;
            case PATH_GET_AUTH_CODE:
                String channel = params.get("channel");
                String bucode = params.get("bucode");
                String originalResult = params.get("ext");
                LogUtils.d("channel = " + channel + " ,bucode = " + bucode);
                // False from the implementation means it cannot handle the request, which is
                // reported at once as CODE_NO_IMPL. True means the result will arrive later as an
                // AuthCodeInfo event.
                if (!loginInfo.getAuthCode(channel, bucode, originalResult)) {
                    requestJsMethod(mJsCallback, null, MiniAppLoginInfoStatus.CODE_NO_IMPL);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    //----------------------------------------生命周期------------------------------------------------

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Removes this handler from the EventBus registry so no events reach it after its owner is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取授权码回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveAuthCodeInfo(AuthCodeInfo authCodeInfo) {
        callbackAuthCodeInfoToH5(authCodeInfo);
    }

    /**
     * Receives the result of getTokenAsync or refreshToken and forwards it to the saved callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginInfo(TokenInfo tokenInfo) {
        callbackTokenInfoToH5(tokenInfo);
    }

    /**
     * 用户信息回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserInfo(UserInfo userInfo) {
        // Events carrying user info go through the same reply path as the direct getUserInfo call.
        callbackUserInfoToH5(userInfo);
    }

    /**
     * 获取用户信息回调H5
     */
    private void callbackUserInfoToH5(UserInfo userInfo) {
        if (userInfo != null) {
            Map<String, Object> param = new HashMap<>();
            param.put(PRAM_DATA, userInfo);
            requestJsMethod(mJsCallback, param, MiniAppLoginInfoStatus.SUCCESS);
        } else {
            // A null user info is reported with CODE_GET_TOKEN_FAIL's code but with its own
            // user-info failure message.
            requestJsMethod(mJsCallback, null, TypeStatus.withMessage(MiniAppLoginInfoStatus.CODE_GET_TOKEN_FAIL.status(), "获取用户信息失败"));
        }
    }

    /**
     * 获取token信息回调H5
     */
    private void callbackTokenInfoToH5(TokenInfo tokenInfo) {
        // A null event is ignored. Otherwise only the token string goes under "data", and the
        // message is joined with no separator: message "expired" and code 401 give
        // "expiredcode=401".
        if (tokenInfo != null) {
            Map<String, Object> param = new HashMap<>();
            param.put(PRAM_DATA, tokenInfo.getToken());
            String message = tokenInfo.getMessage() + "code=" + tokenInfo.getCode();
            requestJsMethod(mJsCallback, param, TypeStatus.withMessage(getTypeStatusByCode(tokenInfo.getStatus()).status(), message));
        }
    }


    private void callbackAuthCodeInfoToH5(AuthCodeInfo authCodeInfo) {
        // The whole AuthCodeInfo object is sent under "data"; its status is mapped through
        // getTypeStatusByCode.
        if (authCodeInfo != null) {
            Map<String, Object> param = new HashMap<>();
            param.put(PRAM_DATA, authCodeInfo);
            requestJsMethod(mJsCallback, param, TypeStatus.withMessage(getTypeStatusByCode(authCodeInfo.getStatus()).status(),
                    authCodeInfo.getMessage()));
        }
    }

    /**
     * Linear search over the enum's values. A code that matches no constant becomes
     * CODE_ELSE_ERROR, so the page receives that constant's code instead of the original one.
     */
    private MiniAppLoginInfoStatus getTypeStatusByCode(int code) {
        MiniAppLoginInfoStatus[] values = MiniAppLoginInfoStatus.values();
        for (MiniAppLoginInfoStatus status : values) {
            if (status.status() == code) {
                return status;
            }
        }
        return MiniAppLoginInfoStatus.CODE_ELSE_ERROR;
    }

    /**
     * 请求js
     */
    private void requestJsMethod(String callback, Map<String, Object> param, TypeStatus status) {
        // Same delivery rules as the interaction handler: no web view or empty callback means
        // nothing is sent, and the message is logged at error level on every delivery.
        if (mWebViewReference == null) return;
        IMaiaWebView webView = mWebViewReference.get();
        if (webView == null) return;
        if (!TextUtils.isEmpty(callback)) {
            BridgeUtil.requestJsMethod(
                    webView,
                    callback,
                    param,
                    status.status(),
                    status.message(),
                    mMessage.isInvokeFromQuickJs());
            LogUtils.e(status.message());
        }
    }
}
