/*
 * Holds one shared, lazily built Gson instance and wraps parsing and serialization around it.
 * getGson builds it on first use with adapters for String, int, long, double, float, short and
 * boolean in primitive and boxed form, plus lenient parsing, a date pattern and no HTML escaping,
 * while setGson can replace it. Each fromJson and toJson call fetches that instance and passes it
 * through the NBS Gson instrumentation wrapper.
 */
package com.calsalia.app.maia.network.util;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalia.app.maia.base.common.gson.BooleanGsonAdapter;
import com.calsalia.app.maia.base.common.gson.DoubleGsonAdapter;
import com.calsalia.app.maia.base.common.gson.FloatGsonAdapter;
import com.calsalia.app.maia.base.common.gson.IntGsonAdapter;
import com.calsalia.app.maia.base.common.gson.LongGsonAdapter;
import com.calsalia.app.maia.base.common.gson.ShortGsonAdapter;
import com.calsalia.app.maia.base.common.gson.StringGsonAdapter;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;

@NBSInstrumented
public class GsonUtils {

    /**
     * Shared by every method here: setGson replaces it, and getGson rebuilds it whenever it is
     * null.
     */
    public static Gson gson;

    /**
     * fromJson
     *
     * @param json string
     * @param type 对象类型
     * @param <T>  对象
     */
    public static <T> T fromJson(String json, @NonNull Type type) {
        // Any exception while parsing yields null, so a caller cannot tell malformed input from
        // JSON that decodes to null.
        try {
            Gson g = getGson();
            return NBSGsonInstrumentation.fromJson(g, json, type);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 获取一个配置好的Gson对象
     *
     * @return gson
     */
    public static Gson getGson() {
        // Built only on the first call or after setGson(null); later calls return the same
        // instance.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(String.class, new StringGsonAdapter())
                    .registerTypeAdapter(int.class, new IntGsonAdapter())
                    .registerTypeAdapter(Integer.class, new IntGsonAdapter())
                    .registerTypeAdapter(Long.class, new LongGsonAdapter())
                    .registerTypeAdapter(long.class, new LongGsonAdapter())
                    .registerTypeAdapter(Double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(Float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(Short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanGsonAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanGsonAdapter())
                    .setLenient()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .disableHtmlEscaping()
                    .create();
        }
        return gson;
    }

    /**
     * 自定义一个Gson对象
     *
     * @param gs gson
     */
    public static void setGson(Gson gs) {
        // Replaces the shared instance for all later calls; passing null makes the next getGson
        // call build the default one again.
        gson = gs;
    }

    /**
     * 将Object转成json
     *
     * @param obj 对象
     * @param <T> 类型
     * @return json
     */
    public static <T> String toJson(Object obj) {
        // Unlike both fromJson overloads, serialization errors are not caught and reach the
        // caller.
        Gson g = getGson();
        return NBSGsonInstrumentation.toJson(g, obj);
    }

    /**
     * fromJson
     *
     * @param json        json
     * @param classOfT    对象类型
     * @param <T>         对象
     */
    public static <T> T fromJson(String json, @NonNull Class<T> classOfT) {
        try {
            Gson gsonObject = GsonUtils.getGson();
            return NBSGsonInstrumentation.fromJson(gsonObject, json, classOfT);
        } catch (Exception e) {
        }
        return null;
    }
}
