/*
 * Maps each LibraryType to a capture page. launch builds the ARouter route for that type, attaches
 * the optional bundle as extras, and navigates from the given context. closePage calls the static
 * closePage of the matching capture activity. A type not listed in a switch does nothing.
 */
package com.calsalia.app.maia.scancode.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.common.scancode.LibraryType;
import com.calsalia.app.maia.scancode.activity.HWCaptureActivity;
import com.calsalia.app.maia.scancode.activity.HWCustomCaptureActivity;
import com.calsalia.app.maia.scancode.activity.ZXCaptureActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class JumpUtils {
    public static void launch(Context context, Bundle bundle, @NonNull LibraryType type) {
        Postcard cardWrapper;
        switch (type) {
            case HUAWEI:
                cardWrapper = ARouter.getInstance().build("/maia_scancode/page/capturehw");
                // A null bundle is skipped, so the page opens with no extras.
                if (bundle != null) cardWrapper.with(bundle);
                // Passing null as the navigation callback means the caller gets no report of
                // whether navigation was found or finished.
                cardWrapper.navigation(context, null);
                break;
            case HUAWEI_CUSTOM:
                cardWrapper = ARouter.getInstance().build("/maia_scancode/page/capturehwcustom");
                if (bundle != null) cardWrapper.with(bundle);
                cardWrapper.navigation(context, null);
                break;
            case ZXING:
                cardWrapper = ARouter.getInstance().build("/maia_scancode/page/capturezxing");
                if (bundle != null) cardWrapper.with(bundle);
                cardWrapper.navigation(context, null);
                break;
        }
    }

    /**
     * The type should be the one the page was launched with. Otherwise a different activity's
     * closePage is called and the open page stays.
     */
    public static void closePage(@NonNull LibraryType type) {
        switch (type) {
            case HUAWEI:
                HWCaptureActivity.closePage();
                break;
            case HUAWEI_CUSTOM:
                HWCustomCaptureActivity.closePage();
                break;
            case ZXING:
                ZXCaptureActivity.closePage();
                break;
        }
    }
}
