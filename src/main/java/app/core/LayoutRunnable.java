/*
 * Runnable given to LayoutWatcher's outer throttler, so that each run of the throttler calls the
 * watcher's onGlobalLayout.
 */
package app.core;

public class LayoutRunnable implements Runnable {
    public final LayoutWatcher watcher;

    public LayoutRunnable(LayoutWatcher listener) {
        watcher = listener;
    }

    @Override
    public void run() {
        this.watcher.onGlobalLayout();
    }
}
