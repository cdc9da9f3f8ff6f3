/*
 * Starts a code scan once storage and camera permissions are in place, then closes itself. launch
 * packs the caller's Bundle and the library type's ordinal into the intent. onCreate unpacks them,
 * takes the result callback from ScanCodeBundleContainer, and then either requests the permissions
 * through RxPermissions or calls JumpUtils.launch directly. In each branch the activity schedules
 * finish() 500 ms later.
 */
package com.calsalia.app.maia.scancode.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calsalia.app.maia.base.biz.service.ScanCodeService;
import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;
import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.store.ScanCodeBundleContainer;
import com.calsalia.app.maia.scancode.util.JumpUtils;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint({"CheckResult", "AutoDispose"})
public class TempActivity extends FragmentActivity {

    // All three permissions must be granted before scanning; a single refusal takes the failure
    // path.
    public static final String[] PERMISSIONS =
            {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            };


    public ScanCodeService.Callback callback;
    public LibraryType libraryType = LibraryType.HUAWEI;
    public Bundle bundle;

    public static void launch(Context context, Bundle bundle, LibraryType libraryType) {
        Intent intent = new Intent(context, TempActivity.class);
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        // The enum travels as its ordinal, with null mapped to HUAWEI, and onCreate indexes
        // values() with it, so both ends rely on the same enum order.
        intent.putExtra("libraryType", libraryType == null  ? LibraryType.HUAWEI.ordinal(): libraryType.ordinal());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_temp_scan_code);

        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        LibraryType[] values = LibraryType.values();
        // A missing extra falls back to HUAWEI's ordinal.
        libraryType = values[intent.getIntExtra("libraryType", LibraryType.HUAWEI.ordinal())];
        ScanCodeBundleContainer scanCodeBundleContainer = ScanCodeBundleContainer.getInstance();
        callback = scanCodeBundleContainer.getCallback();
        // Before Android M, permissions are granted at install, so the code goes straight to
        // launching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermissionAllGranted()) {
            new RxPermissions(this).request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Throwable {
                    // RxPermissions emits true only when every requested permission was granted.
                    if (aBoolean) {
                        JumpUtils.launch(TempActivity.this, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
                    } else {
                        if (callback != null) {
                            // A refusal is reported to the stored callback with code 2002, and a
                            // toast tells the user to enable the permissions in settings.
                            callback.onFail(2002, "相机权限未打开");
                        }
                        MainThreadPostUtils.toast("请前往设置中开启权限");
                    }
                    // The close is scheduled whatever the permission result, so the activity never
                    // stays open.
                    MainThreadPostUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            });
        } else {
            JumpUtils.launch(TempActivity.this, bundle, libraryType == null ? LibraryType.HUAWEI : libraryType);
            MainThreadPostUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }

    }

    /**
     * 检查所有权限是否打开
     *
     * @return true ？ 都打开：未打开
     */
    public static boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Checks against the application context so the method can be static; it returns false
            // at the first permission not granted.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
