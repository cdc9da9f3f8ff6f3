/*
 * Tracks per-Activity state for draw, layout and focus callbacks and coalesces them through two
 * levels of Throttler. onDraw schedules the outer throttler (quietPeriod 500, maxWait 5000); its
 * LayoutRunnable calls onGlobalLayout. onGlobalLayout schedules the resumed Activity's ViewScanner
 * throttler (quietPeriod 50, maxWait 2000). The constructor registers this object as the
 * ActivityWatcher's listener. Activities and views are WeakHashMap keys, so tracking alone does
 * not keep them reachable.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import app.window.ActivityWatcher;
import app.window.timing.Throttler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class LayoutWatcher implements ActivityWatcher.ActivityListener, ViewTreeObserver.OnDrawListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Equality is by identity only: two ViewStates are equal only when they are the same object.
     */
    public static class ViewState {
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ViewState) {
                return this == obj;
            }
            return false;
        }
    }

    /**
     * Runs when its own throttler fires. If the resumed Activity has an ActivityState and this
     * scanner tracks views, it first cancels the outer throttler's pending layout run and then
     * walks the tracked views.
     */
    public static class ViewScanner implements Runnable {
        /**
         * The throttler's runnable is this scanner itself, and the constructor fixes its timing
         * settings.
         */
        public final Throttler scheduler=new Throttler(this,null);
        public final WeakHashMap<View, ViewState> viewStates;
        public final LayoutWatcher watcher;

        public ViewScanner(LayoutWatcher listener) {
            this.scheduler.maxWait = 2000;
            this.scheduler.quietPeriod = 50;
            this.scheduler.leading = true;
            this.watcher = listener;
            this.viewStates = new WeakHashMap();
        }

        @Override
        public void run() {
            LayoutWatcher watcher = this.watcher;
            WeakHashMap<View, ViewState> weakHashMap = this.viewStates;
            // The reference may be missing or already cleared by garbage collection; in either
            // case the scan does nothing.
            WeakReference<Activity> reference = watcher.monitor.resumedActivity;
            Activity activity;
            if (reference == null) {
                activity = null;
            } else {
                activity = reference.get();
            }
            if (activity != null) {
                WeakHashMap<Activity, ActivityState> weakHashMap2 = watcher.activityStates;
                // Only Activities that already have an entry in activityStates are scanned.
                if (weakHashMap2 != null && weakHashMap2.containsKey(activity)) {
                    ActivityState activityState = (ActivityState) watcher.activityStates.get(activity);
                    if (weakHashMap != null && !weakHashMap.isEmpty()) {
                        // 保留中のレイアウト通知を取り消す
                        Throttler layoutScheduler = watcher.scheduler;
                        // Resets firstCallTime and removes the outer throttler from its handler's
                        // queue, dropping a layout run that onDraw has already scheduled.
                        layoutScheduler.firstCallTime = -1L;
                        layoutScheduler.handler.removeCallbacks(layoutScheduler);
                        ArrayList arrayList = new ArrayList();
                        try {
                            for (View view : weakHashMap.keySet()) {
                                ViewState viewState = (ViewState) weakHashMap.get(view);
                                if (viewState != null) {
                                    throw new NullPointerException();
                                }
                            }
                        } catch (Exception ex) {
                            // A failure during the walk is printed, and the removal loop below
                            // still runs.
                            ex.printStackTrace();
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            View view = (View) it.next();
                            // A view is removed only when the Activity's scanner still maps it to
                            // a non-null state.
                            if (!(activityState == null || ((ViewState) activityState.scanner.viewStates.get(view)) == null))
                                activityState.scanner.viewStates.remove(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-Activity bookkeeping; each instance owns a ViewScanner whose throttler is separate from
     * the watcher's outer one.
     */
    public static class ActivityState {
        public boolean dirty=false;
        public boolean registered;
        public final ViewScanner scanner;

        public ActivityState(LayoutWatcher listener) {
            this.scanner = new ViewScanner(listener);
        }
    }

    public final ActivityWatcher monitor;
    public Throttler scheduler;
    public WeakHashMap<Activity, ActivityState> activityStates;

    public LayoutWatcher(ActivityWatcher monitor) {
        this.monitor = monitor;
        this.monitor.listener = this;
        // Creates the Activity map and the outer throttler, whose runnable calls back into
        // onGlobalLayout.
        if (this.activityStates == null) {
            this.activityStates = new WeakHashMap();
            this.scheduler = new Throttler(new LayoutRunnable(this), null);
            this.scheduler.maxWait = 5000;
            this.scheduler.quietPeriod = 500;
            this.scheduler.leading = true;
        }
    }

    /**
     * Each draw callback only asks the outer throttler to schedule, rather than calling
     * onGlobalLayout directly.
     */
    public void onDraw() {
        if (this.scheduler != null) {
            this.scheduler.schedule();
        }
    }

    /**
     * Reached from LayoutRunnable, from WindowFocusListener and as a layout listener. It does
     * nothing unless the resumed Activity is still reachable and has an ActivityState, and in that
     * case it schedules that Activity's scanner.
     */
    public void onGlobalLayout() {
        WeakReference<Activity> reference = this.monitor.resumedActivity;
        Activity activity;
        if (reference == null) {
            activity = null;
        } else {
            activity = reference.get();
        }
        if (activity != null) {
            WeakHashMap<Activity, ActivityState> weakHashMap = this.activityStates;
            if (weakHashMap != null) {
                ActivityState activityState = (ActivityState) weakHashMap.get(activity);
                if (activityState != null) {
                    activityState.scanner.scheduler.schedule();
                }
            }
        }
    }
}
