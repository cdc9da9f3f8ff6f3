/*
 * Picks and starts the image-loading backend through static state. configureImage stores the
 * IImageManager to use, and init later fetches it and calls its init with the context and a
 * default config. If configureImage is never called, imageManager falls back to a GlideManager.
 */
package com.calsalia.app.maia.uicomponent.image;

import android.content.Context;

import com.calsalia.app.maia.uicomponent.image.support.IImageManager;
import com.calsalia.app.maia.uicomponent.image.support.ImageConfig;

public class MaiaImageLoader {
    public static IImageManager mImageManager;

    private MaiaImageLoader(){
    }

    /**
     * The holder class is only initialized on first access, so the single instance is created on
     * the first getInstance call.
     */
    public static class MaiaImageLoaderInstance {
        public static MaiaImageLoader maiaImageLoader = new MaiaImageLoader();
    }
    public static MaiaImageLoader getInstance() {
        return MaiaImageLoaderInstance.maiaImageLoader;
    }
    /**
     * 获取默认实现  glide
     * @return
     */
    public static IImageManager imageManagerDef() {
        return new GlideManager();
    }

    /**
     * 获取默认图片配置
     * @return
     */
    public static ImageConfig imageConfig() {
        ImageConfig config = new ImageConfig();
        config.setIsUseOkhttp(true);
        config.setIsUseMemoryCache(true);
        config.setIsUseDiskCache(true);
        return config;
    }

    /**
     * 获取加载实现
     * @param <T>
     * @return
     */
    public static <T extends  IImageManager> T imageManager(){
        if(null != mImageManager){
            return (T)mImageManager;
        }
        // With nothing stored, each call builds a new GlideManager and does not keep it. The
        // unchecked cast fails at the caller if T does not match the real type.
        return (T)imageManagerDef();
    }

    /**
     * 配置图片获取器，默认使用 Glide
     * @return
     */
    public static ImageConfig configureImage() {
        MaiaImageLoader.mImageManager = imageManagerDef();
        return imageConfig();
    }
    public ImageConfig configureImage(IImageManager iImageManager){
        MaiaImageLoader.mImageManager = iImageManager;
        return imageConfig();
    }

    public static MaiaImageLoader init(final Context context) {
        IImageManager  iImageManager = MaiaImageLoader.imageManager();
        // A fresh default config is built here, so changes made to the object returned by
        // configureImage never reach init.
        iImageManager.init(context,MaiaImageLoader.imageConfig());
        return getInstance();
    }


}
