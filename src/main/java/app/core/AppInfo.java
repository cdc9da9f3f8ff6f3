/*
 * Holds an app key, channel and device id that cannot be changed after construction, copied from a
 * Builder whose public fields callers set directly. The Builder's tag field is not copied into
 * AppInfo. toString prints all three values, and an unset value appears as null.
 */
package app.core;

import app.marker.Tag;

public class AppInfo {
    public static final class Builder {
        public String appKey = null;
        public String appChannel = null;
        public String deviceId = null;
        public Tag tag=null;
    }
    public final String appKey;
    public final String appChannel;

	public final String deviceId;

    public AppInfo(Builder builder) {
        appKey = builder.appKey;
        appChannel = builder.appChannel;
        deviceId = builder.deviceId;
    }

    @Override
    public String toString(){
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("appKey: ").append(appKey).append(" , appChannel:").append(appChannel).append(" , did: ").append(deviceId);
        return stringBuilder.toString();
    }

}
