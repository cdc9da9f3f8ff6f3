/*
 * Singleton that keeps a soft reference to the most recently supplied Context and uses it to start
 * Glide loads into ImageViews or custom targets, or to download a file and return its path. Each
 * getInstance call overwrites that shared reference, so every holder of the instance uses the
 * context passed last. Every loader first checks that the context still exists and, if it is an
 * Activity, is not finishing; otherwise it does nothing or returns an empty path.
 */
package com.calsalia.app.maia.webkit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calsalia.app.maia.base.util.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

public class ImageLoaderUtils {
    /**
     * Held softly so the shared singleton does not by itself keep an Activity reachable, and the
     * collector may clear it under memory pressure. It is null until getInstance is first called,
     * so calling any loader before that throws NullPointerException.
     */
    public SoftReference<Context> contextSoftReference;

    private ImageLoaderUtils() {
    }

    public static ImageLoaderUtils getInstance(Context context) {
        ImageLoaderCreater.mInstance.contextSoftReference = new SoftReference<>(context);
        return ImageLoaderCreater.mInstance;
    }

    /**
     * Holder class: mInstance is created when this nested class is first initialized, for example
     * on the first getInstance call.
     */
    public static class ImageLoaderCreater {
        public static ImageLoaderUtils mInstance = new ImageLoaderUtils();
    }

    public void displayImage(ImageView imageView, int data) {
        // Every displayImage variant does nothing unless Util.isOnMainThread() returns true.
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Integer resourceId = data;
                // ApplicationVersionSignature keys the cache entry on the installed app's version,
                // so after an app update the same resource ID is loaded again instead of being
                // served from the old cache.
                RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(context)
                        .asDrawable();
                // signature keyed on the builder's context so resource changes invalidate the cache
                builder.load(resourceId)
                        .apply(new RequestOptions().signature(ApplicationVersionSignature.obtain(context)))
                        .into(imageView);
            }

        }
    }

    public void displayImage(ImageView imageView, String data) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Glide.with(context)
                        .asDrawable()
                        .load(data)
                        .into(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String data, int width, int height) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions option = new RequestOptions().centerCrop().error(width).placeholder(height).dontAnimate();
                Glide.with(context)
                        .asDrawable()
                        .load(data)
                        .apply(option)
                        .into(imageView);
            }
        }
    }

    /**
     * Uses asBitmap so the decoded type matches the RequestListener<Bitmap>; the variants without
     * a listener decode to Drawable.
     */
    public void displayImageCenterCrop(ImageView imageView, String data, int width, int height, RequestListener<Bitmap> listener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions option = new RequestOptions().centerCrop().error(width).placeholder(height).dontAnimate();
                Glide.with(context)
                        .asBitmap()
                        .load(data)
                        .apply(option)
                        .listener(listener)
                        .into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String data, int width, int height) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions option = new RequestOptions().error(width).placeholder(height).dontAnimate();
                Glide.with(context)
                        .asDrawable()
                        .load(data)
                        .apply(option)
                        .into(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String data, int width, int height, RequestListener<Bitmap> listener) {
        if (Util.isOnMainThread()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                RequestOptions option = new RequestOptions().error(width).placeholder(height).dontAnimate();
                Glide.with(context)
                        .asBitmap()
                        .load(data)
                        .apply(option)
                        .listener(listener)
                        .into(imageView);
            }
        }
    }

    /**
     * Has no main-thread check, unlike the displayImage variants; Glide delivers the result to
     * bitmapTarget through its callbacks.
     */
    public void getBitmap(String data, CustomTarget<Bitmap> bitmapTarget) {
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            Glide.with(context)
                    .asBitmap()
                    .load(data)
                    .into(bitmapTarget);
        }
    }

    /**
     * Fetches the original-size file for urlPath, possibly from the disk cache, and returns its
     * absolute path. It returns an empty string if the context is unusable or the load fails.
     */
    public String getImagePath(String urlPath) {
        String imagePath = "";
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            // Skipping the memory cache matters here because only a file on disk has a path to
            // return.
            RequestOptions options = new RequestOptions().skipMemoryCache(true);
            RequestBuilder<File> requestBuilder = Glide.with(context)
                    .downloadOnly()
                    .apply(options)
                    .load(urlPath);
            // The future's get() below blocks the calling thread until the download finishes, so
            // this method is meant for background threads.
            FutureTarget<File> futureTarget = requestBuilder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            try {
                File file = (File) futureTarget.get();
                imagePath = file.getAbsolutePath();
            } catch (InterruptedException e) {
                LogUtils.e(e);
                // Restores the interrupt flag that get() cleared when it threw, so callers higher
                // up can still see the interruption.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogUtils.e(e);
            } finally {
                // Clearing in finally releases the request whether the download succeeded or
                // failed.
                Glide.with(context).clear(futureTarget);
            }
        }
        return imagePath;
    }

    private boolean isActivityRunning(Context activity) {
        // A null context counts as not running. A non-Activity context, such as an application
        // context, always counts as running, since only Activities report isFinishing.
        return activity != null && !(activity instanceof Activity && ((Activity) activity).isFinishing());
    }

}
