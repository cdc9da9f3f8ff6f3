/*
 * Sends a named analytics event to the Zhuge SDK along with the application context, and drops
 * null or empty names without sending anything.
 */
package analytics.track;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 埋点事件上报（诸葛统计）, 其他各埋点工具都转到这里
 */
public final class EventTracker {

    public static void track(String eventName) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        ZhugeSDK.getInstance().track(GlobalConfig.getApplication(), eventName);
    }
}
