/*
 * Contract for the login provider, obtained through ARouter. It covers setup with the Application
 * (optionally with a parameter map), asynchronous token checks and retrieval, login page
 * navigation, logout, gesture passwords, and on/off switches for password recovery, registration
 * and password login. Outcomes come back through small callback interfaces that pair success with
 * a code and message on failure.
 */
package com.calsalia.app.maia.base.biz.service;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.auth.LoginType;

import java.util.Map;

/**
 * 登录、登出、手势登录、注册账号等操作。
 */
public interface AuthService extends IProvider {

    @Override
    void init(Context context);

    void initAuth(Application application);

    void initAuth(Application application, Map param);

    void checkAccessToken(AuthCallback callback);

    void frontBackSwitchCheckToken(AuthCallback callback);


    /**
     * Network failures are reported separately from other failures, each with a code and a
     * message.
     */
    interface AuthCallback {
        void onSuccess();

        void onFail(String code, String msg);

        void onNetworkFailed(String code, String msg);
    }

    String getLoginName();

    /**
     * The token arrives through LoginTokenCallback instead of a return value.
     */
    void getAccessToken(LoginTokenCallback loginTokenCallback);

    interface LoginTokenCallback {
        void onSuccess(String token);

        void onFail(String code, String msg);
    }

    void openLoginPage(LoginType loginType);

    void openLoginPage();

    void clearToken();

    String getLoginInfo();

    void logout(LogoutCallback response);

    void openSetGesturesPass(GesturesCallback callback);

    void openGesturesLogin(GesturesCallback callback);

    void gesturesSwitch(boolean switchOn);

    void setGesturesCycle(long time);

    boolean getGesturesSwitch();

    /**
     * Returns an ARouter Postcard, so the caller can add extras or decide how to navigate to the
     * login page.
     */
    Postcard loginPostcard();

    boolean isLogin();

    interface GesturesCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }

    interface LogoutCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }

    void findPasswordEnable(boolean isFindPasswordEnable);

    void registerAccountSwitch(boolean isRegisterEnable);

    void passwordLoginEnable(boolean isPasswordloginEnable);

    /**
     * Agreement state is both read and written through the supplied callback, so the caller owns
     * where that state is kept.
     */
    void setPrivacyAgreementStateCallback(PrivacyAgreementStateCallback callback);

    interface PrivacyAgreementStateCallback {
        void setPrivacyAgreementState(boolean newState);

        boolean getPrivacyAgreementState();
    }
}
