/*
 * Finds the Activity behind a View by walking up its parent chain, optionally narrowing the result
 * to a given Activity type, and tests whether a Context is an Activity or whether an Activity can
 * no longer be used.
 */
package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;

public class ActivityUtils {

    /**
     * 查找View所属的Activity，返回值可能为null
     */
    public static Activity findActivity(View view) {
        if (view != null) {
            // Each pass checks the current view's Context, then moves to its parent; the loop ends
            // at a parent that is not a View, such as the view root, and then yields null.
            do {
                Context context = view.getContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                ViewParent parent = view.getParent();
                view = (parent instanceof View) ? (View) parent : null;
            } while (view != null);
        }
        return null;
    }

    /**
     * 查找View所属的Activity，返回值可能为null
     */
    public static <T extends Activity> T findActivity(View view, Class<T> activityType) {
        Activity activity = findActivity(view);
        if (activity != null) {
            return activityType.isInstance(activity) ? activityType.cast(activity) : null;
        }
        return null;
    }

    /**
     * 判断该Context是否是Activity
     */
    public static boolean isActivityContext(Context context) {
        return context instanceof Activity ? true : false;
    }

    /**
     * 判断该Activity是否已销毁
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null Activity counts as destroyed, and so does one that is merely finishing.
        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
