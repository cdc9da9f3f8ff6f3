/*
 * Turns a batch of cached events into the gzip-compressed JSON body of an upload request, and
 * names the header and field keys sent on the wire. Each non-null SharpCacheEventModel becomes one
 * map keyed by the short PARAM_ constants. That map is stamped with the current time and the
 * network code from SharpPhoneUtils, and optional keys are added only when their source value is
 * non-empty. The list of maps is serialized with Gson through the NBS instrumentation wrapper and
 * passed to SharpGZIPUtils for compression. The method returns null when there is nothing to send.
 */
package com.calsalia.app.maia.sharp.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.config.APMConfig;
import com.calsalia.app.maia.sharp.model.SharpCacheEventModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public class SharpNetRequestUtils {
    /**
     * Header names for the API key and for content and accept encoding.
     */
    public static String PARAM_MAIA_X_GAIA_API_KEY = "X-Gaia-Api-Key";
    public static String PARAM_MAIA_CONTENT_ENCODING = "Content-Encoding";
    public static String PARAM_MAIA_ACCEPT_ENCODING = "Accept-Encoding";

    // 设备信息字段
    public static String PARAM_MAIA_ANDROID = "Android";
    public static String PARAM_MAIA_APP_KEY = "maiaAppKey";
    public static String PARAM_MAIA_APP_VERSION = "maiaAppVersion";
    public static String PARAM_MAIA_DEVICE_ID = "maiaDeviceId";
    public static String PARAM_MAIA_PLATFORM = "maiaPlatform";
    public static String PARAM_MAIA_BRAND = "maiaBrand";
    public static String PARAM_MAIA_SCREEN_SIZE = "maiaScreenSize";
    public static String PARAM_MAIA_APP_BUILD_VERSION = "maiaAppBuildVersion";
    public static String PARAM_MAIA_SDK_VERSION = "maiaSDKVersion";
    public static String PARAM_MAIA_MODEL = "maiaModel";
    public static String PARAM_MAIA_OS_VERSION = "maiaOSVersion";

    /**
     * Short JSON keys written into each event's map by buildCompressedRequestBody.
     */
    public static String PARAM_PV = "pv";
    public static String PARAM_EID = "eid";
    public static String PARAM_CPF = "cpf";
    public static String PARAM_EXT1 = "ext1";
    public static String PARAM_EXT2 = "ext2";
    public static String PARAM_CT = "ct";
    public static String PARAM_OA = "oa";
    public static String PARAM_NET = "net";
    public static String PARAM_BT = "bt";
    public static String PARAM_ET = "et";
    public static String PARAM_ATTRS = "attrs";

    /**
     * 构建gzip压缩数据
     *
     * @param models 事件数据
     * @return 上报数据的gzip压缩数据
     */
    public static byte[] buildCompressedRequestBody(List<SharpCacheEventModel> models) {
        // A null or empty batch returns null instead of compressing an empty array, so callers
        // must check for null before sending.
        if (models == null || models.isEmpty()) return null;
        List<Map<String, Object>> after = new ArrayList<>();
        for (SharpCacheEventModel model : models) {
            // Null entries are skipped. If every entry is null, the list stays empty and the
            // method returns null further down.
            if (model == null) continue;
            Map<String, Object> before = new HashMap<>();

            // ct is the time the body is built, not model.eventTime, and it is read separately for
            // each event. The long cast below relies on it being stored as a Long.
            before.put(PARAM_CT, System.currentTimeMillis()); // 时戳
            before.put(PARAM_EID, model.getEventName()); // CP 事件编号

            // Integer code from SharpPhoneUtils.getNetworkValue, taken again for every event in
            // the batch.
            before.put(PARAM_NET, SharpPhoneUtils.getNetworkValue()); // 网络类型

            // 有值
            if (!TextUtils.isEmpty(model.getSourceTag())) {
                before.put(PARAM_CPF, model.getSourceTag()); // CPF 事件来源，当前页面；
            }

            if (!TextUtils.isEmpty(model.getExtKey())) {
                before.put(PARAM_EXT1, model.getExtKey());// 源额外参数1，当前页面某一个操作的额外备注；
            }

            if (!TextUtils.isEmpty(model.getOtherExtKey())) {
                before.put(PARAM_EXT2, model.getOtherExtKey());// 源附加参数2，当前页面某一个操作的额外备注，可以用于记录事件点击坐标；
            }

            // The oa value comes from a global, so every event in a batch carries the same one.
            if (!TextUtils.isEmpty(APMConfig.oaAccount)) {
                before.put(PARAM_OA, APMConfig.oaAccount);// 源oa值
            }

            // 事件时长：开始时间与耗时
            if (model.getDurations() != 0) {
                before.put(PARAM_BT, (long) before.get(PARAM_CT) - model.getDurations());
                before.put(PARAM_ET, model.getDurations());
            }

            // 有值 都有值 才传入pv
            if (!TextUtils.isEmpty(model.getSourceTag()) && !TextUtils.isEmpty(model.getComponentVersion())) {
                before.put(PARAM_PV, model.getComponentVersion()); // 组件版本号
            }

            // 自定义事件参数
            Map<String, Object> paramMaps = new HashMap<>();
            // 处理泛型问题
            Set<Map.Entry<String, Object>> entries = model.getEventMapping().entrySet();
            // Integers, longs, floats, doubles and strings stay JSON primitives. Any other type,
            // such as a Boolean, list or nested map, is first turned into JSON text by Gson, so it
            // arrives as a quoted string rather than as a nested object.
            for (Map.Entry<String, Object> entry : entries) {
                Object value = entry.getValue();
                // Null values are dropped, so a key whose value is null never appears in attrs.
                if (value == null) continue;
                if (value instanceof Integer
                        || value instanceof Long
                        || value instanceof Float
                        || value instanceof Double
                        || value instanceof String){
                    paramMaps.put(entry.getKey(), value);
                } else if (null != entry.getValue()) {
                    paramMaps.put(entry.getKey(), NBSGsonInstrumentation.toJson(new Gson(), entry.getValue()));
                }
            }

            // attrs is left out when the mapping is empty or holds only nulls.
            if (!paramMaps.isEmpty()) {
                before.put(PARAM_ATTRS, paramMaps);
            }
            after.add(before);
        }
        // Reached when every model in a non-empty batch was null.
        if (after.isEmpty()) return null;
        String jsonString = NBSGsonInstrumentation.toJson(new Gson(), after);
        return SharpGZIPUtils.compressRequestBody(jsonString);
    }
}
