/*
 * Holds one process-wide environment override, created lazily with double-checked locking on the
 * volatile instance, which MiniAppRequestType.get checks before falling back to the app config.
 */
package com.calsalia.app.maia.webkit.mini.update;

public class MiniAppEnvSettings {
    public MiniAppRequestType mModuleEnv;

    public static volatile MiniAppEnvSettings mInstance;

    public static MiniAppEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (MiniAppEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new MiniAppEnvSettings();
                }
            }
        }
        return mInstance;
    }

    public MiniAppRequestType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(MiniAppRequestType moduleEnv) {
        mModuleEnv = moduleEnv;
    }

    /**
     * Maps a numeric code to its enum constant; an unknown code sets the override to null, so
     * get() falls back to the configured environment or PRODUCT.
     */
    public void setModuleEnv(int value) {
        MiniAppRequestType finalEnv = null;
        for (MiniAppRequestType env : MiniAppRequestType.values()) {
            if (env.getValue() == value) {
                finalEnv = env;
                break;
            }
        }
        mModuleEnv = finalEnv;
    }
}
