/*
 * Requests Android runtime permissions through RxPermissions and reports each result to a
 * caller-supplied ReqPermissionsResult, counting grants and denials as they arrive. The single
 * shared instance keeps the running counts in public fields, and reqPermissions resets them at the
 * start of each call. Each emitted Permission takes one of three branches: granted, denied with
 * the prompt still allowed, or denied permanently. A private helper pair shows a confirmation
 * dialog that leads to this app's page in system settings.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.util.DialogUtils;
import com.calsalia.app.maia.base.util.LogUtils;

import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

/** 权限辅助类 */
public class PermissionProvider {

    /**
     * The nested holder class is initialized on first access from getInstance, so the instance is
     * created lazily under the JVM's class-initialization locking.
     */
    public static final class InstanceHolder {
        public static final PermissionProvider INSTANCE = new PermissionProvider();
    }

    public static final PermissionProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PermissionProvider() {}

    public int totalCount ;

    public int allowCount ;

    public int denyCount ;

    public void reqPermissions(FragmentActivity activity, final ReqPermissionsResult result, String ...ps) {
        // A null or empty list returns before the counters are touched, so no callback fires and
        // earlier counts stay as they were.
        if (ps == null || ps.length == 0) return;
        totalCount = ps.length ;
        allowCount = 0 ;
        denyCount = 0 ;

        RxPermissions requester = new RxPermissions(activity);
        // requestEach emits one Permission per requested name, so accept runs once per entry. The
        // counters are updated before each callback, so the values passed already include the
        // current permission.
        requester.requestEach(ps)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Throwable {
                        if (permission.granted) {
                            allowCount ++ ;
                            // 用户已经同意该权限
                            LogUtils.d(permission.name + " is granted.");
                            if (result != null) {
                                result.granted(permission, totalCount, allowCount, denyCount);
                                // Fires only when every permission in this request was granted.
                                // For example, with 3 requested, the third grant brings allowCount
                                // to 3; any denial keeps it from firing.
                                if (totalCount == allowCount) {
                                    result.grantAll();
                                }
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // A true rationale flag means the system will still show the prompt
                            // next time, so this soft denial goes to denied.
                            denyCount ++ ;
                            // 用户拒绝了该权限，没有选中『不再提醒』
                            LogUtils.d(permission.name + " is denied. More info should be provided.");
                            if (result != null) {
                                result.denied(permission, totalCount, allowCount, denyCount);
                            }
                        } else {
                            // Neither granted nor rationale is treated as a permanent denial and
                            // goes to deniedAlways; denyCount counts both kinds of denial.
                            denyCount ++ ;
                            // 用户拒绝了该权限，并且选中『不再提醒』
                            LogUtils.d(permission.name + " is denied. Never ask again");
                            if (result != null) {
                                result.deniedAlways(permission, totalCount, allowCount, denyCount);
                            }
                        }
                    }
                });
    }

    /**
     * On the dialog's confirm button, opens the application details screen with a fixed request
     * code that comes back to the activity's onActivityResult.
     */
    private void permissionsSetting(Activity act){
        confirmDialog(act, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package scheme with this app's own package name targets its own details
                // page.
                intent.setData(Uri.fromParts("package", act.getPackageName(), null));
                act.startActivityForResult(intent, 0xA001);
            }
        });
    }

    private void confirmDialog(Activity activity, DialogInterface.OnClickListener onClickListener){
        DialogUtils.confirmDialog(activity,
                R.string.maia_base_permission_confirm_dialog_title,
                R.string.maia_base_permission_confirm_dialog_msg,
                onClickListener, null);
    }

    /**
     * Every count argument is the value after the current permission was counted. grantAll follows
     * the granted call for the last grant.
     */
    public interface ReqPermissionsResult{

        public void granted(Permission permission, int totalCount, int allowCount, int denyCount) ;

        public void grantAll() ;

        public void denied(Permission permission, int totalCount, int allowCount, int denyCount) ;

        public void deniedAlways(Permission permission, int totalCount, int allowCount, int denyCount) ;

    }

}
