/*
 * Keeps one process-wide SharpEnvSettings whose module environment, once set through setModuleEnv,
 * is checked first by SharpEnvironmentType.get. Until it is set, getModuleEnv returns null and get
 * falls back to the app-level setting.
 */
package com.calsalia.app.maia.sharp.env;

/**
 * 环境配置
 */
public class SharpEnvSettings {
    public volatile static SharpEnvSettings mInstance; //单例实例

    public SharpEnvironmentType mModuleEnv; // 上报的模块环境

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock after creation,
     * and the second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static SharpEnvSettings getInstance() {
        if (mInstance == null) {
            synchronized (SharpEnvSettings.class) {
                if (mInstance == null) {
                    mInstance = new SharpEnvSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置上报模块环境
     * @param env SharpEnvironmentType
     */
    public void setModuleEnv(SharpEnvironmentType env) {
        this.mModuleEnv = env;
    }

    /**
     * 读取上报模块环境
     * @return SharpEnvironmentType
     */
    public SharpEnvironmentType getModuleEnv() {
        return this.mModuleEnv;
    }
}
