package com.calsalia.app.maia.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 基于Glide的图片加载
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void showImage(Context context, ImageView imageView, String url, int defResourceRes) {
        Glide.with(context).load(url).placeholder(defResourceRes).error(defResourceRes).into(imageView);
    }

    public void showImage(Context context, String url, DrawableTargetListener listener) {
        Glide.with(context).load(url).into(new DrawableTarget(listener, CustomTarget.SIZE_ORIGINAL, CustomTarget.SIZE_ORIGINAL));
    }

    public void showImage(Context context, String url, int width, int height, DrawableTargetListener listener) {
        Glide.with(context).load(url).into(new DrawableTarget(listener, width, height));
    }

    /**
     * 图片加载完成的回调
     */
    public interface DrawableTargetListener {
        void onResourceReady(Drawable resource);
    }

    private static class DrawableTarget extends CustomTarget<Drawable> {
        private final DrawableTargetListener listener;

        DrawableTarget(DrawableTargetListener listener, int width, int height) {
            super(width, height);
            this.listener = listener;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            listener.onResourceReady(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
