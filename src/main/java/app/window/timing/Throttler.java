/*
 * Coalesces repeated schedule calls into a single run of action, posted on a Handler bound to the
 * constructing thread's looper. A pending run happens after quietPeriod without calls, but no
 * later than maxWait after the first pending call.
 */
package app.window.timing;

import android.os.Handler;
import android.os.SystemClock;

public class Throttler implements Runnable {
    // -1 until the first fire; 0 after a fire; otherwise the uptime of the first pending call.
    public long firstCallTime = -1;
    public final Handler handler = new Handler();// TODO 未来看看如果能共享一个handler是不是更好。
    public long maxWait;
    public long quietPeriod;
    public boolean leading;
    public final Runnable action;

    public Throttler(Runnable action, ThrottleOptions options) {
        this.action = action;
    }

    public void fire() {
        handler.removeCallbacks(this);
        this.firstCallTime = 0;
        action.run();
    }

    public void schedule() {
        long time = SystemClock.uptimeMillis();

        if (0 == quietPeriod) {
            this.fire();
        } else if (this.firstCallTime == -1 && !leading) {
            this.fire();
        } else if (firstCallTime > 0 && (time - firstCallTime >= maxWait)) {
            this.fire();
        } else {

            if (this.firstCallTime <= 0) {
                this.firstCallTime = time;
            }

            // Drops the earlier post so at most one run stays queued.
            handler.removeCallbacks(this);

            long sth = this.firstCallTime + maxWait;
            long sth2 = time + quietPeriod;

            // Example: first call 1000, maxWait 500, now 1300, quietPeriod 300 gives min(1500,
            // 1600) = 1500.
            long min = Math.min(sth, sth2);

            handler.postAtTime(this, min);
        }
    }

    @Override
    public void run() {
        this.fire();
    }
}
