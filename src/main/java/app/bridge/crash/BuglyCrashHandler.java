/*
 * Bugly crash callback that logs the crash type and message. It returns extra key-value pairs that
 * are added to the report: the name of the crashing thread, the heap in use (total minus free) and
 * the maximum heap, both in bytes.
 */
package app.bridge.crash;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Bugly崩溃回调: 记录崩溃信息, 并附带发生崩溃时的线程与内存状态
 */
public class BuglyCrashHandler extends CrashReport.CrashHandleCallback {

    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
        Log.e("BuglyCrashHandler", "crashType=" + crashType + ", " + errorType + ": " + errorMessage);
        Map<String, String> extra = new HashMap<>();
        Runtime runtime = Runtime.getRuntime();
        extra.put("thread", Thread.currentThread().getName());
        extra.put("usedMemory", String.valueOf(runtime.totalMemory() - runtime.freeMemory()));
        extra.put("maxMemory", String.valueOf(runtime.maxMemory()));
        return extra;
    }
}
