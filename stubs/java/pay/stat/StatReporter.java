// Stand-in for the Alipay SDK's error statistics (not served): writes the event to the log, sends nothing.
package pay.stat;

import android.util.Log;

public final class StatReporter {
    private StatReporter() {
    }

    public static void report(String category, String name, Throwable error) {
        Log.w("StatReporter", category + "/" + name, error);
    }
}
