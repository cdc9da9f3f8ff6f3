/*
 * Keeps one MiniAppQuickJS per instance key in a static map. get creates and stores an engine on
 * first request, and remove cleans the engine before dropping its entry.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class MiniAppQuickJSFactor {

    public static Map<String, MiniAppQuickJS> sQuickJSMap = new HashMap<>();

    public static MiniAppQuickJS get(@NonNull String instanceKey){
        MiniAppQuickJS miniAppQuickJS = sQuickJSMap.get(instanceKey);
        if (miniAppQuickJS==null){
            miniAppQuickJS = new MiniAppQuickJS(instanceKey);
            sQuickJSMap.put(instanceKey,miniAppQuickJS);
        }

        return miniAppQuickJS;
    }

    public static void remove(@NonNull String instanceKey){
        MiniAppQuickJS miniAppQuickJS = sQuickJSMap.get(instanceKey);
        if (miniAppQuickJS!=null)
            miniAppQuickJS.clean();
        // Removing a key that was never added leaves the map unchanged.
        sQuickJSMap.remove(instanceKey);
    }

}
