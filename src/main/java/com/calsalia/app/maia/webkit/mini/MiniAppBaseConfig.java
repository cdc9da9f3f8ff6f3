/*
 * Holds the mini-app framework version this build supports and treats another version as
 * compatible only when its major (first dot-separated) number matches.
 */
package com.calsalia.app.maia.webkit.mini;

import android.text.TextUtils;

public class MiniAppBaseConfig {
    public static final String MINI_APP_VERSION = "1.1.6.0";

    public static String getMiniAppVersion() {
        return MINI_APP_VERSION;
    }

    /**
     * 版本是否兼容
     */
    public static boolean checkVersionSupport(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        return getVersionFirstCode(MINI_APP_VERSION) == getVersionFirstCode(version);
    }

    public static int getVersionFirstCode(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        // Splits on literal dots, so "3.2.1" yields "3" and 3, while a non-numeric head such as
        // "beta" fails to parse and yields 0.
        String[] mViewPortSpl = version.split("\\.");
        try {
            return Integer.valueOf(mViewPortSpl[0]);
        } catch (Exception e) {
            return 0;
        }
    }
}
