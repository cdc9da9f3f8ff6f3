/*
 * Passes granted and denied permission results straight to the given callback with their flags
 * unchanged, and does nothing when the callback is null.
 */
package lib.permissions.core;

import android.app.Activity;

import java.util.List;

/**
 * 默认的结果拦截器: 直接把结果交给回调
 */
public class DefaultPermissionInterceptor {

    public void grantedPermissions(Activity activity, PermissionCallback callback, List<String> granted, boolean all) {
        if (callback != null) {
            callback.onGranted(granted, all);
        }
    }

    public void deniedPermissions(Activity activity, PermissionCallback callback, List<String> denied, boolean never) {
        if (callback != null) {
            callback.onDenied(denied, never);
        }
    }
}
