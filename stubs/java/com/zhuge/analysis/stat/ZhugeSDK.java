// Stand-in for the Zhuge analytics SDK (not served): no upload; the identified user, super
// properties and tracked events are kept locally (in memory, the user and events also in SharedPreferences
// "zhuge_standin" as the SDK's local store) and written to the log.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private final JSONObject superProperties = new JSONObject();
    private String userId;
    private JSONObject userProperties = new JSONObject();
    private boolean inited;
    private boolean log;
    private int logLevel = Log.WARN;
    private Context appContext;

    public static ZhugeSDK getInstance() { return INSTANCE; }

    public void init(Context context) {
        inited = true;
        appContext = context.getApplicationContext();
    }

    public void openLog() { log = true; }

    public void openDebug() { log = true; logLevel = Log.DEBUG; }

    public void setLogLevel(int level) { logLevel = level; }

    public synchronized void identify(Context context, String uid, JSONObject properties) {
        userId = uid;
        userProperties = properties == null ? new JSONObject() : properties;
        if (appContext == null && context != null) appContext = context.getApplicationContext();
        store();
        print("identify " + uid + " " + userProperties);
    }

    public void track(Context context, String eventName) { track(context, eventName, null); }

    /**
     * Events only go into the local list and SharedPreferences here, while the Zhuge SDK queues
     * them for upload to its server.
     */
    public synchronized void track(Context context, String eventName, JSONObject properties) {
        if (!inited) {
            Log.e(TAG, "未初始化，请先调用init。");
            return;
        }
        JSONObject event = new JSONObject();
        try {
            merge(event, superProperties);
            if (properties != null) merge(event, properties);
            event.put("$eid", eventName).put("$ts", System.currentTimeMillis()).put("$cuid", userId);
        } catch (JSONException e) {
            Log.e(TAG, "track", e);
        }
        events.add(event);
        store();
        print("track " + event);
    }

    public synchronized void startTrack(String eventName) { timedEvents.put(eventName, System.currentTimeMillis()); }

    public synchronized void endTrack(String eventName, JSONObject properties) {
        Long start = timedEvents.remove(eventName);
        if (start == null) return;
        JSONObject p = properties == null ? new JSONObject() : properties;
        try {
            p.put("$dru", System.currentTimeMillis() - start);
        } catch (JSONException ignored) {
        }
        track(null, eventName, p);
    }

    public synchronized void setSuperProperty(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperty", e);
        }
    }

    /**
     * This only logs the count and drops the queued events, while the Zhuge SDK sends them to its
     * server.
     */
    public synchronized void flush(Context context) {
        print("flush " + events.size() + " events");
        events.clear();
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    private void store() {
        if (appContext == null) return;
        SharedPreferences.Editor sp = appContext.getSharedPreferences("zhuge_standin", Context.MODE_PRIVATE).edit();
        sp.putString("uid", userId).putString("user", userProperties.toString())
                .putString("events", new JSONArray(events).toString()).apply();
    }

    private void print(String msg) {
        if (log) Log.println(Math.max(logLevel, Log.VERBOSE), TAG, msg);
    }
}
