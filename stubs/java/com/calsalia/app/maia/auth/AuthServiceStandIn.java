// Stand-in for the framework's sign-in service module (AuthService at /maia_auth/service/auth), which is not
// in the tree. The app signs in through its own screens; in the framework's own sign-in nobody is ever signed
// in: getAccessToken, checkAccessToken and frontBackSwitchCheckToken fail with code 401 "未登录", isLogin is
// false, logout succeeds, the open* pages and the settings only log, the getters answer empty values (no
// login page: loginPostcard is null). It hands out no token and passes no check.
package com.calsalia.app.maia.auth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.AuthService;
import com.calsalia.app.maia.base.common.auth.LoginType;
import com.calsalia.app.maia.base.common.constant.BaseConstant;

import java.util.Map;

@Route(path = BaseConstant.ServicePath.SERVICE_AUTH)
public class AuthServiceStandIn implements AuthService {

    static final String TAG = "AuthServiceStandIn";
    static final String NOT_SIGNED_IN = "401";
    static final String NOT_SIGNED_IN_MSG = "未登录";

    @Override
    public void init(Context context) {
    }

    @Override
    public void initAuth(Application application) {
    }

    @Override
    public void initAuth(Application application, Map param) {
    }

    @Override
    public void checkAccessToken(AuthCallback callback) {
        if (callback != null) {
            callback.onFail(NOT_SIGNED_IN, NOT_SIGNED_IN_MSG);
        }
    }

    @Override
    public void frontBackSwitchCheckToken(AuthCallback callback) {
        if (callback != null) {
            callback.onFail(NOT_SIGNED_IN, NOT_SIGNED_IN_MSG);
        }
    }

    @Override
    public String getLoginName() {
        return "";
    }

    @Override
    public void getAccessToken(LoginTokenCallback loginTokenCallback) {
        if (loginTokenCallback != null) {
            loginTokenCallback.onFail(NOT_SIGNED_IN, NOT_SIGNED_IN_MSG);
        }
    }

    @Override
    public void openLoginPage(LoginType loginType) {
        Log.i(TAG, "openLoginPage(" + loginType + "): no sign-in page");
    }

    @Override
    public void openLoginPage() {
        Log.i(TAG, "openLoginPage: no sign-in page");
    }

    @Override
    public void clearToken() {
    }

    @Override
    public String getLoginInfo() {
        return "";
    }

    @Override
    public void logout(LogoutCallback response) {
        if (response != null) {
            response.onSuccess();
        }
    }

    @Override
    public void openSetGesturesPass(GesturesCallback callback) {
        Log.i(TAG, "openSetGesturesPass: no gesture page");
    }

    @Override
    public void openGesturesLogin(GesturesCallback callback) {
        Log.i(TAG, "openGesturesLogin: no gesture page");
    }

    @Override
    public void gesturesSwitch(boolean switchOn) {
    }

    @Override
    public void setGesturesCycle(long time) {
    }

    @Override
    public boolean getGesturesSwitch() {
        return false;
    }

    @Override
    public Postcard loginPostcard() {
        return null;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public void findPasswordEnable(boolean isFindPasswordEnable) {
    }

    @Override
    public void registerAccountSwitch(boolean isRegisterEnable) {
    }

    @Override
    public void passwordLoginEnable(boolean isPasswordloginEnable) {
    }

    @Override
    public void setPrivacyAgreementStateCallback(PrivacyAgreementStateCallback callback) {
    }
}
