/*
 * Holds a process-wide selected environment, which BridgeOffLineRequestType.get checks before it
 * falls back to the app environment. The singleton is created lazily with double-checked locking
 * on a volatile field. The environment can be set directly or by its numeric value.
 */
package com.calsalia.app.maia.webkit.offline;

/**
 * @描述 离线包环境配置
 */
public class BridgeOffLineEnvSettings {
    public static volatile BridgeOffLineEnvSettings mInstance; //volatile标记用于保持不同线程间变量的可见性、禁止重排序
    public BridgeOffLineRequestType mModuleEnv;

    public static BridgeOffLineEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (BridgeOffLineEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new BridgeOffLineEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public void setModuleEnv(BridgeOffLineRequestType moduleEnv) {
        this.mModuleEnv = moduleEnv;
    }

    public BridgeOffLineRequestType getModuleEnv() {
        return this.mModuleEnv;
    }

    /**
     * Linear search by value; for example 3 selects UAT. An unknown value sets null, so get falls
     * back to GlobalConfig.getAppEnv and then to PRODUCT.
     */
    public void setModuleEnv(int envValue) {
        BridgeOffLineRequestType requestType = null;
        for (BridgeOffLineRequestType type : BridgeOffLineRequestType.values()) {
            if (type.getValue() == envValue) {
                requestType = type;
                break;
            }
        }
        this.mModuleEnv = requestType;
    }
}
