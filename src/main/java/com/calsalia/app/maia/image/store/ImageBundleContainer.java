/*
 * Singleton slot for one edit callback and one preview callback, so one component can register a
 * callback and another can fetch it later. Each register call replaces the previous callback. Only
 * the preview callback has a clear method; the edit callback stays until it is replaced.
 */
package com.calsalia.app.maia.image.store;

import com.calsalia.app.maia.base.biz.service.ImageService;

/**
 * Process-wide holder of the callbacks for the edit and preview pages.
 */
public class ImageBundleContainer {

    public ImageService.ImageEditCallback mImageEditCallback;
    public ImageService.ImagePreviewCallback mImagePreviewCallback;

    private ImageBundleContainer() {
    }

    public static ImageBundleContainer getInstance() {
        return Holder.CONTAINER;
    }

    public void registerImageEditCallback(ImageService.ImageEditCallback callback) {
        mImageEditCallback = callback;
    }

    public ImageService.ImageEditCallback getImageEditCallback() {
        return mImageEditCallback;
    }

    public void registerImagePreviewCallback(ImageService.ImagePreviewCallback callback) {
        mImagePreviewCallback = callback;
    }

    public ImageService.ImagePreviewCallback getImagePreviewCallback() {
        return mImagePreviewCallback;
    }

    public void clearImagePreviewCallback() {
        mImagePreviewCallback = null;
    }

    /**
     * The instance is created once, when getInstance first touches Holder, through class
     * initialization.
     */
    public static class Holder {
        public static final ImageBundleContainer CONTAINER = new ImageBundleContainer();
    }
}
