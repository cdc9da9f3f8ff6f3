/*
 * Forwards event writes, timed-event markers and two threshold settings from app code to the
 * SharpManager singleton through a family of static overloads. Most overloads only fill their
 * missing arguments with null or 0 and call a longer sibling. The terminal methods then run the
 * same steps in the same order: check isEnable, check SharpAppUtils.isMainProcess(context), call
 * SharpGlobalConfig.init(context), and finally hand the arguments to SharpManager.getInstance(). A
 * call made while isEnable is false, or from any other process, returns without effect and without
 * error. The deprecated String-based overloads and the newer Map-based ones reach different
 * SharpManager overloads, and version becomes 0 wherever it is omitted.
 */
package com.calsalia.app.maia.sharp.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.manager.SharpManager;

import java.util.Map;

/**
 * describe: SHARP的工具类
 */
public final class SharpUtils {

    /**
     * Global switch read first by every terminal method. Setting it to false turns every method
     * here into a no-op, including the threshold setters and the duration calls. The delegating
     * overloads skip the check because each of them ends in a terminal method that performs it.
     */
    public static boolean isEnable = true;

    /**
     * Shortest deprecated write. It chains through the 3-, 4- and 5-argument writeEvent overloads,
     * each adding a trailing null, so writeEvent(ctx, "x") ends as writeEvent(ctx, "x", null,
     * null, null).
     */
    @Deprecated
    public static void writeEvent(@NonNull Context context, @NonNull String eventName) {
        writeEvent(context, eventName, null);
    }

    /**
     * Same chain as writeEvent, carrying page unchanged down to the six-argument terminal
     * overload.
     */
    @Deprecated
    public static void writeEventWithTag(@NonNull Context context, @NonNull String page, @NonNull String eventName) {
        writeEventWithTag(context, page, eventName, null);
    }

    /**
     * Chains to the five-argument writeEventImmediately, which uses the manager's immediate path
     * instead of writeEvent.
     */
    @Deprecated
    public static void writeEventImmediately(@NonNull Context context, @NonNull String eventName) {
        writeEventImmediately(context, eventName, null);
    }

    @Deprecated
    public static void writeEventWithTagImmediately(@NonNull Context context, @NonNull String page, @NonNull String eventName) {
        writeEventWithTagImmediately(context, page, eventName, null);
    }

    /**
     * Middle links of the deprecated chains only append one more null; none of them touches the
     * manager directly.
     */
    @Deprecated
    public static void writeEvent(@NonNull Context context, @NonNull String eventName, String value) {
        writeEvent(context, eventName, value, null);
    }

    @Deprecated
    public static void writeEventWithTag(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value) {
        writeEventWithTag(context, page, eventName, value, null);
    }

    @Deprecated
    public static void writeEventImmediately(@NonNull Context context, @NonNull String eventName, String value) {
        writeEventImmediately(context, eventName, value, null);
    }

    @Deprecated
    public static void writeEventWithTagImmediately(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value) {
        writeEventWithTagImmediately(context, page, eventName, value, null);
    }

    @Deprecated
    public static void writeEvent(@NonNull Context context, @NonNull String eventName, String value, String paramValue) {
        writeEvent(context, eventName, value, paramValue, null);
    }

    @Deprecated
    public static void writeEventWithTag(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value, String paramValue) {
        writeEventWithTag(context, page, eventName, value, paramValue, null);
    }

    @Deprecated
    public static void writeEventImmediately(@NonNull Context context, @NonNull String eventName, String value, String paramValue) {
        writeEventImmediately(context, eventName, value, paramValue, null);
    }

    @Deprecated
    public static void writeEventWithTagImmediately(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value, String paramValue) {
        writeEventWithTagImmediately(context, page, eventName, value, paramValue, null);
    }

    /**
     * Deprecated terminal write. It passes version 0 and a null page slot to the seven-argument
     * SharpManager.writeEvent, the same manager overload the tagged form below fills with page.
     */
    @Deprecated
    public static void writeEvent(@NonNull Context context, @NonNull String eventName, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        // Only the main process reaches init and the manager; in any other process the event is
        // dropped silently.
        if (SharpAppUtils.isMainProcess(context)) {
            // init is called on every terminal call, before SharpManager.getInstance() is used,
            // and every terminal method in the class keeps this order.
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEvent(eventName, 0, null, null, value, paramValue, paramMap);
        }
    }

    @Deprecated
    public static void writeEventWithTag(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            // Identical to writeEvent except that page takes the third argument slot where the
            // untagged form passes null.
            SharpManager.getInstance()
                    .writeEvent(eventName, 0, page, null, value, paramValue, paramMap);
        }
    }

    /**
     * The immediate form calls the four-argument SharpManager.writeEventImmediately, which takes
     * no version or page.
     */
    @Deprecated
    public static void writeEventImmediately(@NonNull Context context, @NonNull String eventName, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEventImmediately(eventName, value, paramValue, paramMap);
        }
    }

    @Deprecated
    public static void writeEventWithTagImmediately(@NonNull Context context, @NonNull String page, @NonNull String eventName, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            // Page goes first here, giving the five-argument writeEventImmediately rather than the
            // four-argument one used above.
            SharpManager.getInstance()
                    .writeEventImmediately(page, eventName, value, paramValue, paramMap);
        }
    }

    /**
     * Versioned deprecated chain: (ctx, name, v, value) appends a null paramValue, then a null
     * map, and ends at the six-argument terminal writeEventVersion.
     */
    @Deprecated
    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value) {
        writeEventVersion(context, eventName, version, value, null);
    }

    /**
     * The tagged versioned chain carries both paramKey and paramValue, so it needs one more link
     * than the untagged chain before the map is added.
     */
    @Deprecated
    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey) {
        writeEventVersionWithTag(context, eventName, version, page, value, paramKey, null);
    }

    @Deprecated
    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value) {
        writeEventVersionImmediately(context, eventName, version, value, null);
    }

    @Deprecated
    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey) {
        writeEventVersionWithTagImmediately(context, eventName, version, page, value, paramKey, null);
    }

    @Deprecated
    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value, String paramValue) {
        writeEventVersion(context, eventName, version, value, paramValue, null);
    }

    @Deprecated
    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey, String paramValue) {
        writeEventVersionWithTag(context, eventName, version, page, value, paramKey, paramValue, null);
    }

    @Deprecated
    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value, String paramValue) {
        writeEventVersionImmediately(context, eventName, version, value, paramValue, null);
    }

    @Deprecated
    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey, String paramValue) {
        writeEventVersionWithTagImmediately(context, eventName, version, page, value, paramKey, paramValue, null);
    }

    /**
     * Uses the five-argument SharpManager.writeEvent, which takes a version but has no page slot.
     */
    @Deprecated
    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEvent(eventName, version, value, paramValue, paramMap);
        }
    }

    @Deprecated
    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            // Uses the seven-argument manager overload, with page third and value, paramKey,
            // paramValue and paramMap passed in declaration order.
            SharpManager.getInstance()
                    .writeEvent(eventName, version, page, value, paramKey, paramValue, paramMap);
        }
    }

    /**
     * The immediate versioned path uses a seven-argument writeEventImmediately. In it the event
     * name is third and version sixth; this untagged form fills the first two slots with null.
     */
    @Deprecated
    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, String value, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEventImmediately(null, null, eventName, value, paramValue, version, paramMap);
        }
    }

    @Deprecated
    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, String paramKey, String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            // Page and value fill the two leading slots that the untagged immediate form leaves
            // null.
            SharpManager.getInstance()
                    .writeEventImmediately(page, value, eventName, paramKey, paramValue, version, paramMap);
        }
    }

    /**
     * Map-based write. Both String slots are null, so only name, version and map carry data;
     * writeEventVersion(ctx, "open", 3, map) becomes writeEvent("open", 3, null, null, map).
     */
    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, @NonNull long version, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEvent(eventName, version, null, null, paramMap);
        }
    }

    /**
     * Page and value are forwarded, while the paramKey and paramValue slots of the seven-argument
     * overload are always null here.
     */
    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, String value, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEvent(eventName, version, page, value, null, null, paramMap);
        }
    }

    /**
     * Only name, version and map reach the manager; the two leading slots and the two parameter
     * slots are null.
     */
    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEventImmediately(null, null, eventName, null, null, version, paramMap);
        }
    }

    /**
     * Same slot order as the deprecated tagged immediate form: page, then value, then name, with
     * both parameter slots null.
     */
    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, @NonNull String value, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance()
                    .writeEventImmediately(page, value, eventName, null, null, version, paramMap);
        }
    }

    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, @NonNull long version) {
        // The cast is required. A bare null would match both this Map overload and the deprecated
        // (Context, String, long, String) one, and the call would fail to compile as ambiguous.
        writeEventVersion(context, eventName, version, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, @NonNull String value) {
        // Cast needed for the same reason: a bare null would also fit the deprecated six-argument
        // overload whose last parameter is the String paramKey.
        writeEventVersionWithTag(context, eventName, version, page, value, (Map<String, Object>) null);
    }

    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version) {
        // Cast needed to avoid ambiguity with the deprecated (Context, String, long, String)
        // immediate overload.
        writeEventVersionImmediately(context, eventName, version, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull long version, @NonNull String page, @NonNull String value) {
        // Cast needed to avoid ambiguity with the deprecated immediate overload that ends in the
        // String paramKey.
        writeEventVersionWithTagImmediately(context, eventName, version, page, value, (Map<String, Object>) null);
    }

    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName, Map<String, Object> paramMap) {
        // When version is omitted, the literal 0 widens to long. Because paramMap is declared as a
        // Map, the Map overload is chosen even when its value is null.
        writeEventVersion(context, eventName, 0, paramMap);
    }

    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull String page, String value, Map<String, Object> paramMap) {
        // Same default of version 0; the declared Map type of paramMap selects the Map-based
        // tagged overload over the deprecated paramKey one.
        writeEventVersionWithTag(context, eventName, 0, page, value, paramMap);
    }

    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName, Map<String, Object> paramMap) {
        writeEventVersionImmediately(context, eventName, 0, paramMap);
    }

    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull String page, @NonNull String value, Map<String, Object> paramMap) {
        writeEventVersionWithTagImmediately(context, eventName, 0, page, value, paramMap);
    }

    /**
     * Shortest form. writeEventVersion(ctx, "open") reaches the manager as writeEvent("open", 0,
     * null, null, null).
     */
    public static void writeEventVersion(@NonNull Context context, @NonNull String eventName) {
        writeEventVersion(context, eventName, 0, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTag(@NonNull Context context, @NonNull String eventName, @NonNull String page, @NonNull String value) {
        writeEventVersionWithTag(context, eventName, 0, page, value, (Map<String, Object>) null);
    }

    /**
     * Shortest immediate form: version 0, null map, and every optional slot null.
     */
    public static void writeEventVersionImmediately(@NonNull Context context, @NonNull String eventName) {
        writeEventVersionImmediately(context, eventName, 0, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTagImmediately(@NonNull Context context, @NonNull String eventName, @NonNull String page, @NonNull String value) {
        writeEventVersionWithTagImmediately(context, eventName, 0, page, value, (Map<String, Object>) null);
    }

    /**
     * Unique-visitor write. It sends the name plus a single key/value pair to
     * SharpManager.writeUVEvent, with no version or map, behind the same two guards.
     */
    public static void writeUVEvent(Context context, String eventName, String eventParamKey, String eventParamValue) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().writeUVEvent(eventName, eventParamKey, eventParamValue);
        }
    }

    /**
     * Threshold setters pass through the same guards, so a value set while isEnable is false or
     * outside the main process never reaches the manager.
     */
    public static void setThresholdOfContentLength(@NonNull Context context, @NonNull long contentLength) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().setThresholdOfContentLength(contentLength);
        }
    }

    /**
     * Value is in milliseconds per the parameter name and is passed unchanged to the manager.
     */
    public static void setThresholdOfInterval(@NonNull Context context, @NonNull long millis) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().setThresholdOfInterval(millis);
        }
    }

    /**
     * eventName is the only value both this call and endEventDuration pass to the manager. A begin
     * that is skipped by either guard is never passed on.
     */
    public static void beginEventDuration(@NonNull Context context, @NonNull String eventName) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().beginEventDuration(eventName);
        }
    }

    public static void endEventDuration(@NonNull Context context, @NonNull String eventName) {
        // Ends a timed event with no map, delegating through the three-argument overload.
        endEventDuration(context, eventName, (Map<String, Object>) null);
    }

    public static void endEventDuration(@NonNull Context context, @NonNull String eventName, Map<String, Object> paramMap) {
        // Supplies null for the key and value slots and delegates to the five-argument terminal
        // form.
        endEventDuration(context, eventName, null, null, paramMap);
    }

    /**
     * Terminal end call. It forwards name, key, value and map to SharpManager.endEventDuration
     * behind the same enable and main-process guards as beginEventDuration.
     */
    public static void endEventDuration(@NonNull Context context, @NonNull String eventName, @NonNull String paramKey, @NonNull String paramValue, Map<String, Object> paramMap) {
        if (!isEnable){
            return;
        }
        if (SharpAppUtils.isMainProcess(context)) {
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().endEventDuration(eventName, paramKey, paramValue, paramMap);
        }
    }
}
