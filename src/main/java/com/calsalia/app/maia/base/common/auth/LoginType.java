/*
 * Two stateless constants, PWD_LOGIN and SM_LOGIN; the lone trailing semicolon only ends the
 * constant list.
 */
package com.calsalia.app.maia.base.common.auth;

/**
 * 新旧手势密码登录
 */
public enum LoginType {
    // 密码
    PWD_LOGIN,
    // 手势密码
    SM_LOGIN,
    ;

    LoginType() {
    }

}
