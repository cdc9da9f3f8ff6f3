/*
 * Static forwarder that hands an event name to analytics.track.EventTracker.track.
 */
package com.toolkit.core.analytics.track;

/**
 * 埋点事件上报, 转给 {@link analytics.track.EventTracker}
 */
public final class EventTracker {

    public static void onEvent(String eventName) {
        analytics.track.EventTracker.track(eventName);
    }
}
