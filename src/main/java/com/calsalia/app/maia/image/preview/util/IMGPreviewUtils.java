/*
 * Static helpers for the image preview. They build Glide requests for remote or local images,
 * paint a tiled, tilted watermark onto bitmaps, build watermarked placeholders from local
 * thumbnails and use EXIF orientation to turn bitmaps upright. The overload taking an ImageView,
 * used by the preview pages, sizes the request to the image and shows a thumbnail placeholder in
 * front of remote loads. It stops the page's loading indicator when the load ends. Placeholders
 * stay in the shared thumbDrawable map until clear is called, and the file helpers name and place
 * saved images and ask the media scanner to index them.
 */
package com.calsalia.app.maia.image.preview.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.AppUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.FileUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.pager.IMGPreviewItemView;
import com.calsalia.app.maia.image.preview.transformation.IMGPreviewTransformation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

@SuppressLint("CheckResult")
@NBSInstrumented
public class IMGPreviewUtils {

    /**
     * Keyed by thumbnail path alone, so a later request for the same path with another watermark
     * receives the first drawable. Only clear empties it.
     */
    public static HashMap<String, Drawable> thumbDrawable = new HashMap<>();

    /**
     * Paints on toTransform in place and returns the same object, so the bitmap must be mutable or
     * the Canvas constructor throws. For a 750 × 1000 bitmap, rows run from y = 125 in steps of
     * 200 up to 1750, giving nine rows.
     */
    public static Bitmap bitmapAddWaterMark(Bitmap toTransform, String waterMark, int paintColor, float textSize) {
        if (TextUtils.isEmpty(waterMark)) {
            return toTransform;
        }
        Paint textPaint = new Paint();
        textPaint.setColor(paintColor);
        // 抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        // Text size scales with width against a 375 px reference: a 750 px wide bitmap with
        // textSize 12 gets 2 × 12 = 24 px text.
        textPaint.setTextSize(getRatio(toTransform.getWidth()) * textSize);
        Canvas canvas = new Canvas(toTransform);
        // The save here and the restore at the end bracket the rotation, leaving the canvas matrix
        // as it was when the method returns.
        canvas.save();
        //逆时针旋转
        canvas.rotate(-10);
        //文字显示宽度
        float textWidth = textPaint.measureText(waterMark);
        // Rows start left of the bitmap at x = -width and continue past its height to width +
        // height, so the tilted text still reaches the edges after rotation.
        int maxHeight = toTransform.getWidth() + toTransform.getHeight();
        int x = -toTransform.getWidth();
        int rectIndex = 0;
        //每隔三行交替错开
        for (int y = toTransform.getHeight() / 8; y <= maxHeight;) {
            int index = rectIndex++;
            // index % 3 shifts each row's start by 0, 1 or 2 text widths in turn, and stepping by
            // two text widths leaves one width of gap, which gives the staggered pattern.
            for (float startX = x + index % 3 * textWidth; startX < toTransform.getWidth(); startX += 2 * textWidth) {
                canvas.drawText(waterMark, startX, y, textPaint);
            }
            // For bitmaps under 5 px tall, height / 5 is 0; the floor of 1 keeps y increasing so
            // the loop ends.
            y += Math.max(1, toTransform.getHeight() / 5);
        }
        canvas.restore();
        return toTransform;
    }

    /**
     * For example, a width of 375 gives 1.0 and a width of 1080 gives 2.88.
     */
    public static float getRatio(int i) {
        return i / 375f;
    }

    /**
     * An http or https URL is loaded as is; any other path has its scheme stripped and is loaded
     * as a File. DATA keeps the fetched source data on disk rather than the transformed result. A
     * null path throws at startsWith.
     */
    public static RequestBuilder<Bitmap> buildGlideRequestBuilder(String path) {
        RequestBuilder<Bitmap> glideRequestBuilder = Glide
                .with(GlobalConfig.getApplication())
                .asBitmap()
                .dontAnimate();
        glideRequestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
        boolean isHttp = path.startsWith("https://") || path.startsWith("http://");
        if (isHttp) {
            glideRequestBuilder.load(path);
        } else {
            File file = new File(getFilePathWithoutScheme(path));
            glideRequestBuilder.load(file);
        }
        return glideRequestBuilder;
    }

    /**
     * Returns the EXIF orientation tag, falling back to 1 (normal) both when the tag is absent and
     * when reading fails.
     */
    public static int getImageOrientation(String photoPath) {
        int ori;
        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            ori = 1;
            LogUtils.e(e);
        }
        return ori;
    }

    /**
     * Maps EXIF orientations 3, 6 and 8 to the clockwise degrees that turn the image upright.
     * Every other value, including the mirrored ones, gives 0, so mirroring is not undone.
     */
    public static int getImageRotateDegree(int orientation) {
        int degree = 0;
        switch (orientation) {
            case 3:
                degree = 180;
                break;
            case 6:
                degree = 90;
                break;
            case 8:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * MIME types are passed as null, which leaves them to the scanner, and the completion callback
     * does nothing.
     */
    public static void refreshGallery(String... imagePaths) {
        MediaScannerConnection.scanFile(GlobalConfig.getApplication(), imagePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Until this runs, every cached placeholder keeps its full-size bitmap in memory.
     */
    public static void clear() {
        thumbDrawable.clear();
    }

    /**
     * Returns a new bitmap and leaves the source as it is; filter smooths the rotated pixels. For
     * 90 or 270 degrees the width and height swap.
     */
    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Empty paths, missing files and undecodable files give the transparent default, which is not cached. Otherwise
     * the thumbnail is decoded, made mutable, turned upright from EXIF, watermarked and cached by
     * path.
     */
    public static Drawable getPlaceholderDrawable(String path, String waterMark, int waterMarkColor) {
        if (TextUtils.isEmpty(path)) {
            return getDefaultPlaceholder();
        }

        // A hit returns the stored drawable and ignores waterMark and waterMarkColor.
        if (thumbDrawable.containsKey(path)) {
            return thumbDrawable.get(path);
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return getDefaultPlaceholder();
        }
        // EXIF orientation is read from the path on its own, separately from the stream used for
        // decoding.
        int ori = getImageOrientation(path);
        // Decodes at full resolution, with no sampling.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        // null means the data could not be decoded as an image.
        if (bitmap == null) {
            return getDefaultPlaceholder();
        }
        // The watermark is drawn through a Canvas, which needs a mutable bitmap; the copy provides
        // one in ARGB_8888.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (ori != 1) {//1 表示无需旋转
            int degree = getImageRotateDegree(ori);
            bitmap = rotateImage(bitmap, degree);
        }

        Bitmap bitmapAddWaterMark = bitmapAddWaterMark(bitmap, waterMark, waterMarkColor, 12);
        Drawable drawable = new BitmapDrawable(bitmapAddWaterMark);
        thumbDrawable.put(path, drawable);
        return drawable;
    }

    /**
     * Builds a new drawable on every call, and getPlaceholderDrawable never caches it.
     */
    public static Drawable getDefaultPlaceholder() {
        return new ColorDrawable(GlobalConfig.getApplication().getResources()
                .getColor(R.color.maia_base_transparent));
    }

    /**
     * Prefixes are tried from four slashes down to none, so the longest matching separator is
     * removed first. A path with no scheme, such as /sdcard/a.jpg, comes back unchanged, and null
     * or empty gives an empty string.
     */
    public static String getFilePathWithoutScheme(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return path;
        }
        if (path.startsWith(scheme + ":////")) {
            return path.replace(scheme + ":////", "");
        }
        if (path.startsWith(scheme + ":///")) {
            return path.replace(scheme + ":///", "");
        }
        if (path.startsWith(scheme + "://")) {
            return path.replace(scheme + "://", "");
        }
        if (path.startsWith(scheme + ":/")) {
            return path.replace(scheme + ":/", "");
        }
        if (path.startsWith(scheme + ":")) {
            return path.replace(scheme + ":", "");
        }
        return path;
    }

    /**
     * @param isUseCache false，在disk cache的key中加上时间戳；当true，考虑水印与水印颜色。
     */
    public static String getSignatureKey(boolean isUseCache, String waterMark, int waterMarkColor) {
        String signatureKey;
        if (isUseCache) {
            if (!TextUtils.isEmpty(waterMark)) {
                // For example, watermark "abc" with color 255 gives the key "abc255"; with no
                // watermark the key is "0".
                signatureKey = waterMark + waterMarkColor;
            } else {
                signatureKey = String.valueOf(0);
            }
        } else {
            // The key differs on each call, so the request never matches an earlier cached result
            // and the image is fetched again.
            signatureKey = String.valueOf(System.currentTimeMillis());
        }
        return signatureKey;
    }

    /**
     * Follows the same rules as the ImageView overload, but returns the builder for the caller to
     * load into any target, and sets no size override or priority.
     */
    public static RequestBuilder<Bitmap> buildGlideRequestBuilder(String originImgUrl, String thumbUrl, String waterMark, int waterMarkColor, boolean isUseCache) {
        RequestBuilder<Bitmap> glideRequestBuilder = Glide
                .with(GlobalConfig.getApplication())
                .asBitmap()
                .dontAnimate();
        glideRequestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
        originImgUrl = TextUtils.isEmpty(originImgUrl) ? "" : originImgUrl;
        boolean isHttp = originImgUrl.startsWith("https://") || originImgUrl.startsWith("http://");
        if (isHttp) {
            // Only remote loads get a placeholder: the local thumbnail, watermarked the same way,
            // is shown while the full image downloads.
            glideRequestBuilder.placeholder(IMGPreviewUtils.getPlaceholderDrawable(getFilePathWithoutScheme(thumbUrl), waterMark, waterMarkColor));
        }

        // Local files always use the stable key, so isUseCache false only forces a fresh fetch of
        // remote images.
        isUseCache = isHttp ? isUseCache : true;
        if (isHttp) {
            glideRequestBuilder.load(originImgUrl);
        } else {
            File file = new File(getFilePathWithoutScheme(originImgUrl));
            glideRequestBuilder.load(file);
        }

        // transformation
        glideRequestBuilder.transform(new IMGPreviewTransformation(waterMark, waterMarkColor));
        // signature
        glideRequestBuilder.signature(new ObjectKey(getSignatureKey(isUseCache, waterMark, waterMarkColor)));

        return glideRequestBuilder;
    }

    /**
     * The time comes from the milliseconds in modify, formatted in the device's default time zone
     * with Locale.CHINA.
     */
    public static String getImageFileName(long modify) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String time = df.format(new Date(modify));
        return "JPEG_" + time + ".jpg";
    }

    /**
     * Creates the preview folder under the app root path and package name when it is missing, and
     * returns a timestamped file in it without creating the file.
     */
    public static File getImageFileSavePath() {
        File directory = new File(FileUtils.getRootPath(GlobalConfig.getApplication())
                + File.separator + AppUtils.getPackageName(GlobalConfig.getApplication())
                + File.separator + "image" + File.separator + "preview");

        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, getImageFileName(System.currentTimeMillis()));
    }

    /**
     * Loads the image into dest and stops itemView's loading indicator once the load ends, whether
     * it succeeds or fails. IMGPreviewPresenter.bind calls this for every page.
     */
    public static void buildGlideRequestBuilder(String originImgUrl, String thumbUrl, String waterMark, int waterMarkColor, boolean isUseCache, ImageView dest, IMGPreviewItemView itemView) {
        originImgUrl = TextUtils.isEmpty(originImgUrl) ? "" : originImgUrl;
        Uri uri = Uri.parse(originImgUrl);
        Activity activity = TopActivityProvider.getInstance().getTopActivity();
        // The image's own pixel size, read through the top activity, becomes the override below,
        // so Glide decodes at the image's size rather than the view's.
        Point size = PhotoMetadataUtils.getBitmapSize(uri, activity);

        RequestBuilder<Drawable> glideRequestBuilder = null;
        RequestOptions options = new RequestOptions();
        options.override(size.x, size.y)
                .priority(Priority.HIGH)
                .dontAnimate();

        boolean isHttp = originImgUrl.startsWith("https://") || originImgUrl.startsWith("http://");
        Drawable placeholder = null;
        if (isHttp) {
            placeholder = IMGPreviewUtils.getPlaceholderDrawable(getFilePathWithoutScheme(thumbUrl), waterMark, waterMarkColor);
            options.placeholder(placeholder);
        }

        // Same rule as the builder overload: local files always use the stable key, so isUseCache
        // false only affects remote images.
        isUseCache = isHttp ? isUseCache : true;
        options.transform(new IMGPreviewTransformation(waterMark, waterMarkColor));
        options.signature(new ObjectKey(getSignatureKey(isUseCache, waterMark, waterMarkColor)));
        glideRequestBuilder = Glide.with(GlobalConfig.getApplication())
                .load(uri)
                .apply(options);
        // Copied to an effectively final local so the anonymous target below can read it.
        Drawable finalPlaceholder = placeholder;
        glideRequestBuilder.into(new ImageViewTarget<Drawable>(dest) {
                    @Override
                    public void onResourceReady(@NonNull @NotNull Drawable resource, @Nullable @org.jetbrains.annotations.Nullable Transition<? super Drawable> transition) {
                        // super shows the resource through setResource; stopping the indicator
                        // only after that keeps the indicator up until the image is set.
                        super.onResourceReady(resource, transition);
                        if (itemView != null) {
                            itemView.stopAnimation();
                        }
                    }

                    @Override
                    public void setResource(Drawable resource) {
                        // setResource is the abstract hook of ImageViewTarget, so the drawable is
                        // placed on dest as is.
                        dest.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (finalPlaceholder != null) {
                            // A remote page keeps showing its thumbnail placeholder instead of
                            // Glide's error drawable; local pages have no placeholder and get
                            // whatever Glide passes.
                            super.onLoadFailed(finalPlaceholder);
                        } else {
                            super.onLoadFailed(errorDrawable);
                        }
                        if (itemView != null) {
                            itemView.stopAnimation();
                        }
                    }
                });
    }

    /**
     * Measures the view as an exact width × width square, lays it out at that size and draws it
     * onto a transparent ARGB_8888 bitmap of the measured size.
     */
    private Bitmap transViewToBitmap(View view, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        view.layout(0, 0, viewWidth, viewHeight);
        view.draw(canvas);
        return bitmap;
    }
}
