/*
 * Base for models kept in the event cache, where the event time doubles as the storage key and
 * zero or less means unset.
 */
package com.calsalia.app.maia.base.common.report.model;

import java.io.Serializable;

public abstract class BaseReportModel implements Serializable {

    public long eventTime;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
