/*
 * Process-wide holder for the image component configuration, created lazily through the nested
 * Holder class. init replaces the stored config, and getImageConfig falls back to
 * ImageConfig.create() if init was never called.
 */
package com.calsalia.app.maia.image.common;

import com.calsalia.app.maia.base.common.image.ImageConfig;

/**
 * 图片组件配置，未初始化时使用默认配置
 */
public class ImageConfigManager {

    public ImageConfig mImageConfig;

    private ImageConfigManager() {
    }

    public static ImageConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(ImageConfig imageConfig) {
        mImageConfig = imageConfig;
    }

    public ImageConfig getImageConfig() {
        // The default created here is kept, so a later init call replaces it.
        if (mImageConfig == null) {
            mImageConfig = ImageConfig.create();
        }
        return mImageConfig;
    }

    public static class Holder {
        public static final ImageConfigManager INSTANCE = new ImageConfigManager();
    }
}
