/*
 * Contract for login and logout state notification. Listeners register and unregister in
 * add/remove pairs, and the onLogin and onLogout methods report an outcome.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 登录登出回调监听。
 */
public interface AuthStateService extends IProvider {

    @Override
    void init(Context context);

    /**
     * Deprecated together with its add/remove pair. LoginStateListener has the same shape but
     * takes a generic success payload.
     */
    @Deprecated
    interface LoginListener {
        void onLoginSuccess(String o);

        void onLoginFailed();
    }

    @Deprecated
    void addLoginListener(LoginListener listener);

    @Deprecated
    void removeLoginListener(LoginListener listener);

    void onLoginSuccess();

    void onLoginFailed();


    interface LogoutListener {
        void onLogoutSuccess();

        void onLogoutFailed();
    }

    void addLogoutListener(LogoutListener listener);

    void removeLogoutListener(LogoutListener listener);

    void onLogoutSuccess();

    void onLogoutFailed();


    interface LoginStateListener<T> {
        void onLoginSuccess(T o);

        void onLoginFailed();
    }

    /**
     * Takes the raw LoginStateListener type, so the payload type is not checked at registration.
     */
    void addLoginStateListener(LoginStateListener listener);

    void removeLoginStateListener(LoginStateListener listener);
}
