/*
 * Singleton holding the WebKitConfig the web kit reads through getWebKitConfig(). It starts with
 * whatever WebKitConfig.create() returns, and init() replaces it.
 */
package com.calsalia.app.maia.webkit.common;

import android.text.TextUtils;

import com.calsalia.app.maia.base.common.http.WebKitConfig;
import com.calsalia.app.maia.base.config.GlobalConfig;

public class BridgeManager {

    public WebKitConfig mWebKitConfig = WebKitConfig.create();

    public static BridgeManager getInstance(){
        return BridgeManagerCreater.mInstance;
    }

    private BridgeManager(){

    }

    public static class BridgeManagerCreater{
        public static BridgeManager mInstance = new BridgeManager();
    }

    /**
     * 初始化配置
     */
    public void init(WebKitConfig config){
        // The app key is checked before assignment, so a missing key throws
        // IllegalArgumentException and leaves the previous config in place.
        if(TextUtils.isEmpty(GlobalConfig.getAppKey())){
            throw new IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml");
        }
        mWebKitConfig = config;
    }

    /**
     * 获取配置
     */
    public WebKitConfig getWebKitConfig(){
        return mWebKitConfig;
    }
}
