/*
 * Keeps its own cached Gson, separate from the one in GsonUtils, whose registered adapters govern
 * how strings, numbers and booleans are read and written, and routes every conversion through it.
 * Unlike GsonUtils, parse errors are not caught here and reach the caller.
 */
package com.calsalia.app.maia.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalia.app.maia.base.common.gson.BooleanGsonAdapter;
import com.calsalia.app.maia.base.common.gson.DoubleGsonAdapter;
import com.calsalia.app.maia.base.common.gson.FloatGsonAdapter;
import com.calsalia.app.maia.base.common.gson.IntGsonAdapter;
import com.calsalia.app.maia.base.common.gson.LongGsonAdapter;
import com.calsalia.app.maia.base.common.gson.ShortGsonAdapter;
import com.calsalia.app.maia.base.common.gson.StringGsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * json转换工具类
 */
public class JsonUtils {
    public static Gson gson = null; // 数据缓存
    public static Gson getGson(){
        // Assigning the public gson field before the first call skips this builder and all of its
        // adapters.
        if(gson == null){
            // Each adapter is registered for both the primitive and the boxed class, because Gson
            // looks up adapters by exact type, so int fields and Integer fields would otherwise be
            // handled differently.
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
                    .create();
        }
        return gson;
    }


    /**
     * 将一个对象转换为json
     */
    public static <T> String toJson(final T src) {
        return getGson().toJson(src);
    }

    /**
     * 将一个json转换为javabean
     */
    public static <T> T fromJson(final String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    /**
     * 将一个json[]转换为List<T>
     */
    public static <T> List<T> fromJsonArray(final String json, final Type type) {
        // The List result is not checked against the type, so the type must describe a list, for
        // example a TypeToken of a List of the element class; otherwise a ClassCastException
        // appears where the result is used.
        return getGson().fromJson(json, type);
    }

    /**
     * 将一个json转换为指定类型的对象
     */
    public static <T> T fromJson(final String json,final Type type) {
        return getGson().fromJson(json, type);
    }
}
