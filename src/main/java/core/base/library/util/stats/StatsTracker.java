/*
 * Static forwarder that hands an event name to analytics.track.EventTracker.track.
 */
package core.base.library.util.stats;

import analytics.track.EventTracker;

/**
 * 埋点事件上报, 转给 {@link EventTracker}
 */
public final class StatsTracker {

    public static void track(String eventName) {
        EventTracker.track(eventName);
    }
}
