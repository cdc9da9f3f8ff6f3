/*
 * Holds one lazily created settings object for the process; once its module environment is set,
 * DxcRequestType.get() returns that value instead of working out the environment from the app
 * configuration.
 */
package com.calsalia.app.maia.dxc.env;

public class DxcEnvSettings {

    public static volatile DxcEnvSettings mInstance;

    public static DxcEnvSettings getInstance() {
        // Double-checked locking: the volatile field means the unlocked first check sees either
        // null or a fully built instance.
        if (mInstance == null) {
            synchronized (DxcEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new DxcEnvSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * Null means no override has been set.
     */
    public DxcRequestType mModuleEnv;

    public DxcRequestType getModuleEnv() {
        return mModuleEnv;
    }

    public void setModuleEnv(DxcRequestType moduleEnv) {
        mModuleEnv = moduleEnv;
    }
}
