/*
 * Holds one shared lenient Gson, built on first use unless setGson has replaced it, and wraps it
 * for serialization and for parsing that returns null on failure.
 */
package com.calsalia.app.maia.base.util;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * GSON转换工具类
 */
public class GsonUtils {
    public static Gson gson;

    public static Gson getGson() {
        // Built lazily with HTML escaping turned off, so characters such as < and = stay literal
        // in the output.
        if(gson == null)
            gson = new GsonBuilder()
                    .setLenient()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .disableHtmlEscaping()
                    .create();
        return gson;
    }

    public static void setGson(Gson gson) {
        GsonUtils.gson = gson;
    }

    public static <T> String toJson(final Object src) {
        return getGson().toJson(src);
    }

    public static <T> T fromJson(String json, @NonNull Type typeOfT) {
        try {
            return getGson().fromJson(json, typeOfT);
        } catch(Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, @NonNull Class<T> clazz) {
        try {
            return getGson().fromJson(json, clazz);
        } catch(Exception e) {
            return null;
        }
    }
}
