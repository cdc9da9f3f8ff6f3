/*
 * Keeps one shared map from string tags to IMGLocationEvent values, reached through the lazily
 * created instance from getInstance. Callers store an event with updateLocation, read it back with
 * getLocationEvent and drop it with deletedTag.
 */
package com.calsalia.app.maia.image.preview.manager;

import com.calsalia.app.maia.image.preview.entity.IMGLocationEvent;

import java.util.HashMap;
import java.util.Map;

public final class IMGLocationManager {

    public final Map<String, IMGLocationEvent> mLocationEventMap;

    public static IMGLocationManager mInstance;

    public IMGLocationManager() {
        mLocationEventMap = new HashMap<>();
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that passed the outer test from creating another
     * instance.
     */
    public static IMGLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (IMGLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new IMGLocationManager();
                }
            }
        }
        return mInstance;
    }

    public void deletedTag(String tag) {
        mLocationEventMap.remove(tag);
    }

    /**
     * Returns null for a tag that was never stored or was removed by deletedTag.
     */
    public IMGLocationEvent getLocationEvent(String tag) {
        return mLocationEventMap.get(tag);
    }

    public void updateLocation(String tag, IMGLocationEvent event) {
        mLocationEventMap.put(tag, event);
    }
}
