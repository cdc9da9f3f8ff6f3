/*
 * Passes every window focus change, gained or lost, to LayoutWatcher.onGlobalLayout, so focus
 * changes schedule the same scan as layout passes.
 */
package app.core;

import android.view.ViewTreeObserver;

public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final LayoutWatcher watcher;

    public WindowFocusListener(LayoutWatcher listener) {
        this.watcher = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.watcher.onGlobalLayout();
    }
}
