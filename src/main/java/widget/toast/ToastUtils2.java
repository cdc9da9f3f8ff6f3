/*
 * Shows short toasts on BaseApplication's instance and ignores null or empty messages; the failure
 * variant shows the same plain toast.
 */
package widget.toast;

import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.library.baselib.core.BaseApplication;

/**
 * 全局Toast
 */
public final class ToastUtils2 {

    /**
     * Static-only class; the private constructor blocks instances.
     */
    private ToastUtils2() {
    }

    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showFailToast(String message) {
        showToast(message);
    }
}
