/*
 * Checks whether every permission in a set of runtime permissions is granted for the given
 * context.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * 权限工具
 */
public class PermissionUtils {
  /**
   * 校验权限是否都已同意
   *
   * @param context 上下文
   * @param permissions 权限列表
   * @return true 权限都已允许
   */
  public static boolean checkPermissionAllGranted(@NonNull Context context,
      String... permissions) {
    // A null or empty permission list counts as all granted.
    if (permissions == null || permissions.length <= 0) {
      return true;
    }
    for (String permission : permissions) {
      int permissionCode = ContextCompat.checkSelfPermission(context, permission);
      // The first permission that is not granted ends the loop with false.
      if (permissionCode != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
