package com.calsalia.app.maia.webkit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calsalia.app.maia.base.util.LogUtils;

import h.d.a.b;
import h.d.a.p.f_2;
import h.d.a.p.g_2;
import h.d.a.p.j.c;
import h.d.a.q.a;
import h.d.a.r.e_2;
import h.d.a.r.j_2;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

/**
 * One process-wide instance. Each getInstance call replaces the held context, so any later call
 * uses the most recently passed context, not necessarily its caller's.
 */
public class ImageLoaderUtils {
    public SoftReference<Context> contextSoftReference;

    private ImageLoaderUtils() {
    }

    public static ImageLoaderUtils getInstance(Context context) {
        // The soft reference lets the context be collected. Later calls then find null and do
        // nothing.
        ImageLoaderCreater.mInstance.contextSoftReference = new SoftReference<>(context);
        return ImageLoaderCreater.mInstance;
    }

    public static class ImageLoaderCreater {
        public static ImageLoaderUtils mInstance = new ImageLoaderUtils();
    }

    public void displayImage(ImageView imageView, int data) {
        // Every displayImage variant does nothing unless j_2.l() returns true.
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                Integer resourceId = data;
                h.d.a.g_2 builder = b.e(context)
                        .c();
                // signature keyed on the builder's context so resource changes invalidate the cache
                builder.G(resourceId)
                        .a(new g_2().r(a.a(builder.A)))
                        .E(imageView);
            }

        }
    }

    public void displayImage(ImageView imageView, String data) {
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                b.e(context)
                        .c()
                        .G(data)
                        .E(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String data, int width, int height) {
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                // The center-crop variants differ from displayImage(width, height) only by the
                // extra c() on the options.
                g_2 option = new g_2().c().m(width).h(height).g();
                b.e(context)
                        .c()
                        .G(data)
                        .a(option)
                        .E(imageView);
            }
        }
    }

    public void displayImageCenterCrop(ImageView imageView, String data, int width, int height, f_2<Bitmap> listener) {
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                g_2 option = new g_2().c().m(width).h(height).g();
                b.e(context)
                        .b()
                        .G(data)
                        .a(option)
                        .F(listener)
                        .E(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String data, int width, int height) {
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                g_2 option = new g_2().m(width).h(height).g();
                b.e(context)
                        .c()
                        .G(data)
                        .a(option)
                        .E(imageView);
            }
        }
    }

    public void displayImage(ImageView imageView, String data, int width, int height, f_2<Bitmap> listener) {
        if (j_2.l()) {
            Context context = contextSoftReference.get();
            if (isActivityRunning(context)) {
                g_2 option = new g_2().m(width).h(height).g();
                b.e(context)
                        .b()
                        .G(data)
                        .a(option)
                        .F(listener)
                        .E(imageView);
            }
        }
    }

    public void getBitmap(String data, c<Bitmap> bitmapTarget) {
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            h.d.a.g_2 builder = b.e(context)
                    .b()
                    .G(data);
            builder.D(bitmapTarget, null, builder, e_2.a);
        }
    }

    public String getImagePath(String urlPath) {
        String imagePath = "";
        Context context = contextSoftReference.get();
        if (isActivityRunning(context)) {
            // Blocks the calling thread until the future completes. On failure the initial
            // imagePath is returned unchanged.
            g_2 options = new g_2().s(true);
            options.b();
            h.d.a.g_2 requestBuilder = b.e(context)
                    .a(File.class)
                    .a(options)
                    .G(urlPath);
            h.d.a.p.e_2 futureTarget = (h.d.a.p.e_2) requestBuilder.I(Integer.MIN_VALUE, Integer.MIN_VALUE);
            try {
                File file = (File) futureTarget.get();
                imagePath = file.getAbsolutePath();
            } catch (InterruptedException e) {
                LogUtils.e(e);
                // Restores the interrupt flag so callers further up still see the interruption.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                LogUtils.e(e);
            }
        }
        return imagePath;
    }

    private boolean isActivityRunning(Context activity) {
        // Non-Activity contexts, such as an application context, always count as running. Only
        // null or a finishing Activity is rejected.
        return activity != null && !(activity instanceof Activity && ((Activity) activity).isFinishing());
    }

}
