/*
 * Supplies a getAuthCode default that ignores all four arguments and always returns false.
 */
package app.auth.util;

import com.calsalia.app.maia.webkit.ILoginInfo;

public final class AuthCodeDefaults {
    public static boolean $default$getAuthCode(ILoginInfo iLoginInfo, String str, String str2, String str3) {
        return false;
    }
}
