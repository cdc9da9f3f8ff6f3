/*
 * Hands out one encrypted MMKV store per mini-app key, opened in single-process mode inside that
 * app's data directory. Stores are cached in a static map, so repeated lookups return the same
 * instance until clear drops the references.
 */
package com.calsalia.app.maia.webkit.mini.storage;

import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.webkit.directory.DirectoryTypeOfBridge;
import com.calsalia.app.maia.webkit.util.BridgeUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

/**
 * Description : 小程序存储的工厂
 */
public class MiniAppStoreFactory {

    public static HashMap<String, MMKV> store = new HashMap<>();

    static {
        // Runs once when the class loads, so MMKV is initialised before any store below is opened.
        MMKV.initialize(GlobalConfig.getApplication());
    }

    public static String MMKV_CRYPT_KEY = "miniapp_crypt_key";

    /**
     * 清空小程序存储库引用，并不会清除数据
     */
    public static void clear(){
        store.clear();
    }

    /**
     * 获取指定小程序的存储库
     * @param key 小程序的appKey
     * @return com.tencent.mmkv.MMKV
     */
    public static MMKV getMiniAppStore(String key){
        MMKV mmkv = store.get(key);

        if (mmkv!=null)
            return mmkv;

        // Every store uses the same crypt key; only the ID and the directory differ per app.
        mmkv=MMKV.mmkvWithID(key,MMKV.SINGLE_PROCESS_MODE,MMKV_CRYPT_KEY,getStoragePath(key));
        store.put(key,mmkv);

        return mmkv;
    }

    /**
     * 获取指定的应用存储路径
     * @param key 小程序的appKey
     * @return String 路径
     */
    public static String getStoragePath(String key){
        // Resolves the DATA directory of the given app through BridgeUtil.
        return BridgeUtil.getOpenResourcesAbsolutePath(key, DirectoryTypeOfBridge.DATA);
    }

}
