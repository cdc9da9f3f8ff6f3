// Stand-in for the JPush SDK (not served): no push server; alias, tags, badge and registration id are kept locally and
// the alias/tag results reach the app's JPushMessageReceiver by a local broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final String TAG = "JPush";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    /**
     * The registration id is made locally from 19 characters of a random UUID, and the register
     * result is broadcast at once. The real SDK receives the id from JPush's servers after init.
     */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("rid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("rid", id).apply();
        }
        send(context, new Intent().putExtra("type", "register").putExtra("rid", id));
    }

    public static void setDebugMode(boolean isDebug) { debug = isDebug; }

    public static void setPowerSaveMode(Context context, boolean enable) { prefs(context).edit().putBoolean("powerSave", enable).apply(); }

    public static void setChannel(Context context, String channel) { prefs(context).edit().putString("channel", channel).apply(); }

    public static String getRegistrationID(Context context) { return prefs(context).getString("rid", ""); }

    public static boolean isPushStopped(Context context) { return prefs(context).getBoolean("stopped", false); }

    public static void stopPush(Context context) { prefs(context).edit().putBoolean("stopped", true).apply(); }

    public static void resumePush(Context context) { prefs(context).edit().putBoolean("stopped", false).apply(); }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        aliasResult(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        aliasResult(context, sequence);
    }

    public static void getAlias(Context context, int sequence) { aliasResult(context, sequence); }

    public static void setTags(Context context, int sequence, Set<String> tags) { saveTags(context, sequence, filterValidTags(tags)); }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(filterValidTags(tags));
        saveTags(context, sequence, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        if (tags != null) all.removeAll(tags);
        saveTags(context, sequence, all);
    }

    public static void cleanTags(Context context, int sequence) { saveTags(context, sequence, new HashSet<>()); }

    public static void getAllTags(Context context, int sequence) { saveTags(context, sequence, tags(context)); }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Set<String> bound = new HashSet<>();
        if (tags(context).contains(tag)) bound.add(tag);
        tagResult(context, sequence, bound);
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        if (tags == null) return valid;
        for (String t : tags) {
            if (t != null && t.matches("[\\w\\-@#:\\u4e00-\\u9fa5]{1,40}")) valid.add(t);
        }
        return valid;
    }

    /**
     * sequence is ignored and no result is sent. The real SDK reports the outcome to
     * JPushMessageReceiver.onMobileNumberOperatorResult.
     */
    public static void setMobileNumber(Context context, int sequence, String mobileNumber) { prefs(context).edit().putString("mobile", mobileNumber).apply(); }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putString("silence", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    public static void setBadgeNumber(Context context, int num) { prefs(context).edit().putInt("badge", num).apply(); }

    /**
     * This stub only logs, and only in debug mode. The real SDK reports the open to JPush for its
     * statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        if (debug) Log.d(TAG, "notification opened: " + msgId + " sdk " + whichPushSDK);
    }

    private static Set<String> tags(Context context) { return new LinkedHashSet<>(prefs(context).getStringSet("tags", new HashSet<>())); }

    private static void saveTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        tagResult(context, sequence, tags);
    }

    private static void aliasResult(Context context, int sequence) {
        send(context, new Intent().putExtra("type", "alias").putExtra("sequence", sequence)
                .putExtra("alias", prefs(context).getString("alias", null)));
    }

    private static void tagResult(Context context, int sequence, Set<String> tags) {
        send(context, new Intent().putExtra("type", "tags").putExtra("sequence", sequence)
                .putStringArrayListExtra("tags", new ArrayList<>(tags)));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setAction(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName()));
    }
}
