/*
 * Image-loading option; caching for network images is true whether the config is built with new or
 * with create.
 */
package com.calsalia.app.maia.base.common.image;

public class ImageConfig {

    public boolean loadNetworkImageUseCache = true;

    public static ImageConfig create() {
        ImageConfig imageConfig = new ImageConfig();
        imageConfig.loadNetworkImageUseCache = Boolean.TRUE;
        return imageConfig;
    }
}
