/*
 * Tracks the top activity through a weak reference in a lazily created singleton. On request, it
 * snapshots that activity into a WMEncryptModel: its class name plus the id and text of each
 * visible TextView that has an id and non-empty text. The walk covers the existing decor view
 * depth first. It returns null when the activity is gone, and only the page name when there is no
 * decor yet.
 */
package com.calsalia.app.maia.watermark.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalia.app.maia.watermark.model.WMEncryptItemModel;
import com.calsalia.app.maia.watermark.model.WMEncryptModel;

import java.lang.ref.WeakReference;

/**
 * description: 记录当前最上层页面，并采集页面内容用于加密上报
 */
public class WaterMarkActivityManager {

    /**
     * Weak, so a finished activity can still be collected, after which getTopActivity returns
     * null.
     */
    private WeakReference<Activity> mTopActivity;

    /**
     * Holder idiom: class initialization creates the instance on the first getInstance call, once
     * and thread-safely.
     */
    private static final class Holder {
        private static final WaterMarkActivityManager INSTANCE = new WaterMarkActivityManager();
    }

    public static WaterMarkActivityManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    /**
     * 页面名称及页面上带id的文本控件内容
     */
    public WMEncryptModel getWMEncryptModel() {
        Activity activity = getTopActivity();
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        WMEncryptModel model = new WMEncryptModel();
        model.setPageName(activity.getClass().getName());
        // peek: called off the main thread, and getDecorView would install the decor of a page still being created
        View decor = activity.getWindow().peekDecorView();
        if (decor != null) {
            collect(decor, model);
        }
        return model;
    }

    private void collect(View view, WMEncryptModel model) {
        // Skipping a view that is not VISIBLE also skips its whole subtree, so content under a
        // hidden or gone parent is never collected.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView includes subclasses such as Button and EditText, so their text is collected
        // too.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                String viewId;
                try {
                    // Uses the resource entry name, such as "tv_title"; ids with no resource name,
                    // like those from View.generateViewId, throw and fall back to the number.
                    viewId = view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    viewId = String.valueOf(view.getId());
                }
                // Items are added in depth-first order, parents' children before later siblings.
                model.addPageContent(new WMEncryptItemModel(viewId, text.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), model);
            }
        }
    }
}
