/*
 * Holds a weak reference to one activity, set by setTopActivity and read by getTopActivity, which
 * returns null when nothing is set or the activity has been collected.
 */
package com.calsalia.app.maia.base.common.provider;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 获取应用顶层Activity
 */

public final class TopActivityProvider {
    public WeakReference<Activity> mWeakReference;

    private TopActivityProvider() {

    }

    public static TopActivityProvider getInstance() {
        return Holder.ACTIVITY_PROVIDER;
    }

    public Activity getTopActivity() {
        return mWeakReference != null ? mWeakReference.get() : null;
    }

    public void setTopActivity(Activity activity) {
        final Activity topActivity = getTopActivity();
        // The reference is rebuilt only when the stored one is gone or points to a different
        // activity.
        if (topActivity == null || topActivity != activity) {
            mWeakReference = new WeakReference<>(activity);
        }
    }

    public static class Holder {
        public static final TopActivityProvider ACTIVITY_PROVIDER = new TopActivityProvider();
    }
}
