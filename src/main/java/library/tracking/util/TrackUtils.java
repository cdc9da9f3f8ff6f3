/*
 * Forwards each named event to EventTracker.track unchanged.
 */
package library.tracking.util;

import analytics.track.EventTracker;

/**
 * 埋点事件上报, 转给 {@link EventTracker}
 */
public final class TrackUtils {

    public static void onEvent(String eventName) {
        EventTracker.track(eventName);
    }
}
