/*
 * Static helpers that color the status bar and switch its icons between dark and light.
 * setLightMode and setDarkMode apply one choice three ways: a MIUI window extra flag and a Meizu
 * layout-param field, both reached by reflection and silently skipped when absent, plus the
 * standard light-status-bar UI flag on API 23+. setStatusBarColor first makes the bar transparent
 * through transparencyBar, then either sets the window's status bar color or adds a view of status
 * bar height to the decor view, and finally turns off fitsSystemWindows on the content root.
 */
package com.calsalia.app.maia.base.ui.widget.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.calsalia.app.maia.base.R;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.PhoneUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarColor {

    /**
     * Any alpha below 255 counts as transparent, e.g. 0x80FFFFFF has alpha 128 and returns true,
     * while 0xFFFFFFFF returns false.
     */
    public static boolean isTrans(int color){
        return Color.alpha(color) < 255;
    }

    /**
     * 设置系列手机的深色模式
     * */
    @TargetApi(23)
    public static void setDarkMode(Activity activity) {
        // Passing false to each helper clears its dark-icon flag, so the icons are drawn light.
        setMIUIStatusBarDarkIcon(activity,false);
        setMeizuStatusBarDarkIcon(activity,false);
        setLightStatusBar(activity,false);
    }


    @TargetApi(23)
    public static void setLightMode(Activity activity) {
        // Passing true sets the dark-icon flag in every path, giving dark icons for light bars.
        setMIUIStatusBarDarkIcon(activity,true);
        setMeizuStatusBarDarkIcon(activity,true);
        setLightStatusBar(activity,true);
    }

    public static void setLightStatusBar(@NonNull Activity activity, boolean darkmode) {
        // Only on API 23+; just the one flag is OR-ed in or masked out, keeping other bits, e.g.
        // darkmode true on a current value of 0x400 gives 0x400 | 0x2000 = 0x2400.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = activity.getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (darkmode) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 设置状态栏深色浅色切换
     */
    public static void setMIUIStatusBarDarkIcon(@NonNull Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // The flag value is read from the MIUI class by reflection; where that class is
            // missing the exception is swallowed and the window is left unchanged.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as the mask, with either the flag itself or 0 as the value, to
            // turn dark mode on or off.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {

        }
    }

    /**
     * 兼容魅族手机
     * @param activity
     * @param dark
     */
    public static void setMeizuStatusBarDarkIcon(@NonNull Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Both fields are looked up on WindowManager.LayoutParams; if either is absent
            // getDeclaredField throws and the empty catch leaves the window unchanged.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The static flag bit is read with a null receiver; the window's meizuFlags then has
            // that bit set or cleared with other bits kept, and setAttributes pushes the changed
            // params back to the window.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /**
     * 改变沉浸式statusBar的颜色
     */
    public static boolean setStatusBarColor(Activity activity, int color) {
        // isFitSystemBar defaults to false, so a color that is not a resource id takes the
        // added-view branch.
        return setStatusBarColor(activity, color, false);
    }

    @TargetApi(19)
    public static void transparencyBar(Activity activity) {
        // From Lollipop the translucent flag is cleared and the layout extends under a transparent
        // bar that the window draws itself; before that only the translucent-status flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //去除状态栏半透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //状态栏背景颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = activity.getWindow();

            //透明状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 改变沉浸式statusBar的颜色，把原来的android:fitsSystemWindows="true"去掉,同时再改变手机系统UI
     * <p>
     * 这样statusBar就会使用我们的颜色了
     *
     * @return 设置的颜色为透明色时返回true
     */
    public static boolean setStatusBarColor(Activity activity, int color, boolean isFitSystemBar) {
        // Returns true only when the resource or fit branch applies a color with alpha below 255;
        // the added-view branch and pre-Lollipop devices return false.
        boolean isSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置透明栏
            Window window = activity.getWindow();
            transparencyBar(activity);

            int statusBarColor = color;
            // The PhoneUtils check picks the branch below: resource id, fit mode, or the added
            // view.
            boolean isColorRes = PhoneUtils.isColorRes(activity, color);
            LogUtils.i("isColorRes|" + isColorRes + "|isColor|" + isFitSystemBar);

            if (isColorRes) {
                // The resource id is resolved to an ARGB value before use. Since
                // setSystemUiVisibility replaces the whole value, both outcomes drop the flags
                // transparencyBar set and any light-icon flag, so icon mode has to be applied
                // after this call.
                statusBarColor = ContextCompat.getColor(activity, color);
                window.setStatusBarColor(statusBarColor);

                if (isTrans(statusBarColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    isSuccess = true;
                } else {
                    window.getDecorView().setSystemUiVisibility(0);
                    isSuccess = false;
                }
            } else if (isFitSystemBar) {
                statusBarColor = color;
                window.setStatusBarColor(statusBarColor);

                if (isTrans(statusBarColor)) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    isSuccess = true;
                } else {
                    window.getDecorView().setSystemUiVisibility(0);
                    isSuccess = false;
                }
            } else {
                //使用contentView模式

                try {
                    View decorView = window.getDecorView();
                    if (decorView instanceof ViewGroup) {
                        // The view is added only when a positive status bar height is reported;
                        // each call adds a further view, and nothing here removes an earlier one.
                        if (PhoneUtils.getStatusBarHeight() > 0) {
                            View contentView = new View(decorView.getContext());
                            contentView.setId(R.id.id_status_bar_content);
                            contentView.setBackgroundResource(color);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PhoneUtils.getStatusBarHeight());
                            contentView.setLayoutParams(layoutParams);
                            ((ViewGroup) window.getDecorView()).addView(contentView);
                        }
                    }

                    window.getDecorView().setSystemUiVisibility(0);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                isSuccess = false;
            }

            //改变view的mFitSystemWindows属性，不预留空间，这样我们的view就会全屏显示
            ViewGroup contentView = window.findViewById(android.R.id.content);
            // The content root's first child stops reserving space for the status bar and has its
            // insets re-requested, so it draws beneath the bar.
            if (contentView != null && contentView.getChildCount() > 0) {
                View childAt = contentView.getChildAt(0);
                if (childAt != null) {
                    childAt.setFitsSystemWindows(false);
                    ViewCompat.requestApplyInsets(childAt);
                }
            }
        }
        return isSuccess;
    }
}
