/*
 * Asks the system for runtime permissions through a headless fragment added to the calling
 * activity and hands the outcome to a DefaultPermissionInterceptor. request stores the list,
 * interceptor and callback on a new fragment and adds it; onResume fires the one system request;
 * onRequestPermissionsResult splits the answers, calls the interceptor and then removes the
 * fragment.
 */
package lib.permissions.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过一个不可见的Fragment向系统申请权限, 结果交给拦截器处理
 */
public final class PermissionRequester extends Fragment {

    /**
     * Fixed code that lets onRequestPermissionsResult ignore results of any other request.
     */
    private static final int REQUEST_CODE = 0x2A01;

    private ArrayList<String> permissions;
    private DefaultPermissionInterceptor interceptor;
    private PermissionCallback callback;

    public static void request(Activity activity, ArrayList<String> permissions,
                               DefaultPermissionInterceptor interceptor, PermissionCallback callback) {
        // Without a FragmentActivity no fragment can be attached, so every permission is reported
        // denied at once with never=false and no dialog is shown.
        if (!(activity instanceof FragmentActivity)) {
            interceptor.deniedPermissions(activity, callback, permissions, false);
            return;
        }
        PermissionRequester fragment = new PermissionRequester();
        fragment.permissions = permissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        // A retained instance keeps the stored fields through configuration changes;
        // commitAllowingStateLoss lets the add run even after the activity has saved its state.
        fragment.setRetainInstance(true);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissions != null && isAdded()) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
            // Cleared after asking, so a later resume, such as the one after the system dialog
            // closes, does not ask again.
            permissions = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The fields are null only when the fragment was created other than by request; it then
        // just removes itself.
        if (interceptor == null || callback == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(names[i]);
            } else {
                denied.add(names[i]);
                // never turns true if any denied name has no rationale to show. Example: CAMERA
                // granted and RECORD_AUDIO denied without rationale gives
                // grantedPermissions([CAMERA], false), then deniedPermissions([RECORD_AUDIO],
                // true).
                never |= !shouldShowRequestPermissionRationale(names[i]);
            }
        }
        // Granted is reported before denied; an empty names array, as from a cancelled request,
        // calls neither.
        if (!granted.isEmpty()) {
            interceptor.grantedPermissions(activity, callback, granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissions(activity, callback, denied, never);
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
