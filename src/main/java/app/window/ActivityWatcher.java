/*
 * Tracks the currently resumed activity as a weak reference and, on each resume, hooks the
 * listener into that activity's decor view tree for draw, global layout and window focus
 * callbacks. The listener is cast to LayoutWatcher, whose activityStates map keeps one state
 * object per activity. A state's registered flag becomes true only after the hooks are added. An
 * activity is therefore wired once, and one whose observer was not alive is retried on its next
 * resume. Pausing any activity clears the resumed reference until the next resume.
 */
package app.window;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import app.core.LayoutWatcher;
import app.core.WindowFocusListener;

import java.lang.ref.WeakReference;

public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so this field alone does not keep a finished activity in memory.
     */
    public WeakReference<Activity> resumedActivity;
    public ActivityListener listener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);
        }
        if (activity == null) {
            this.resumedActivity = null;
        } else {
            this.resumedActivity = new WeakReference<Activity>(activity);
        }

        if (listener != null) {
            // The cast requires any non-null listener to be a LayoutWatcher; another
            // ActivityListener implementation would throw ClassCastException here.
            LayoutWatcher watcher = (LayoutWatcher) listener;
            if (activity != null) {
                // Register the view tree listeners only once per activity.
                LayoutWatcher.ActivityState state = watcher.activityStates.get(activity);
                if (state == null) {
                    state = new LayoutWatcher.ActivityState(watcher);
                    watcher.activityStates.put(activity, state);
                } else if (state.registered) {
                    return;
                }
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                        // A dead observer rejects new listeners, so registration is skipped;
                        // registered stays false and the next resume tries again.
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnDrawListener(watcher);
                            viewTreeObserver.addOnGlobalLayoutListener(watcher);
                            viewTreeObserver.addOnWindowFocusChangeListener(new WindowFocusListener(watcher));
                            state.registered = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared whichever activity pauses, so between a pause and the following resume there is
        // no resumed activity.
        this.resumedActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ActivityListener {

    }
}
