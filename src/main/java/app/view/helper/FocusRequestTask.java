/*
 * Runnable that requests touch-mode focus on the view in viewConfig when shouldFocus is true. It
 * does so only while a top activity exists and is not destroyed, and the view is non-null and
 * VISIBLE. The helper argument is unused.
 */
package app.view.helper;

import android.app.Activity;
import android.view.View;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.ActivityUtils;

public class FocusRequestTask implements Runnable {

    public final boolean shouldFocus;
    public final ViewHelper.ViewConfig viewConfig;

    public FocusRequestTask(DefaultViewHelper helper, boolean shouldFocus, ViewHelper.ViewConfig viewConfig) {
        this.shouldFocus = shouldFocus;
        this.viewConfig = viewConfig;
    }

    @Override
    public void run() {
        if (!shouldFocus) {
            return;
        }
        Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
        // viewConfig.view is read at run time, so a view swapped into the shared config after
        // construction is the one focused.
        if (topActivity != null && !ActivityUtils.isActivityDestroyed(topActivity)) {
            if (viewConfig.view != null && viewConfig.view.getVisibility() == View.VISIBLE) {
                viewConfig.view.requestFocusFromTouch();
            }
        }
    }
}
