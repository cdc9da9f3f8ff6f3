/*
 * Converts dp to px and reads screen, status-bar and title-bar sizes.
 */
package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.config.GlobalConfig;

/**
 * 屏幕尺寸工具类，返回值单位均为px
 */
public class ScreenUtils {

    /**
     * Uses the system resources' metrics, not an app Context, so app-level density overrides are
     * not seen.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 1.5, 3dp gives 4.5
        // and then 5.
        return (int) (dpToPx(dp) + 0.5f);
    }

    /**
     * Same rounding, but with the given context's display metrics.
     */
    public static int dpToPxInt(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 屏幕可用宽度(不含导航栏等系统装饰)
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕物理宽度
     */
    public static int getScreenWidthPixels(Context context) {
        // Real metrics include the system bars, so this can be larger than getScreenWidth.
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // The framework's status bar dimension; returns 0 when the resource id is not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getTitleBarHeight() {
        // Needs GlobalConfig to be initialised first, as Maia.init does.
        return GlobalConfig.getApplication().getResources().getDimensionPixelSize(R.dimen.maia_base_title_bar_height);
    }

    /**
     * 应用内容区域(不含状态栏和导航栏)在屏幕中的位置
     */
    public static Rect getAppContentRect(Activity activity) {
        Rect rect = new Rect();
        // The visible frame excludes the status and navigation bars and any area covered by the
        // soft keyboard.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }
}
