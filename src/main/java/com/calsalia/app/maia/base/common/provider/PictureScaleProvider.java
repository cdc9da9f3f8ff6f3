/*
 * Compresses an image file on a background AsyncTask and reports the output path through a
 * BitmapLoadCallback. A caller builds an instance with get(), chains resize, setTargetQuality,
 * setThreshold, setTargetSavePath and setBitmapLoadWatcher, then calls create(), which checks the
 * activity and storage permissions before starting the task. In the background the file is either
 * copied unchanged when it is under the size threshold, or decoded, written as JPEG to a temporary
 * file, renamed over the target and given the source's Exif tags. Glide does the decode and
 * scaling when the image is larger than the requested size. onPostExecute turns the returned
 * Bitmap, File or error String into onSuccess or onFail.
 */
package com.calsalia.app.maia.base.common.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 功能描述：压缩图片
 * <p>如果gif图片被压缩， 图片失真 </p>
 */

@SuppressWarnings("unused")
@NBSInstrumented
public class PictureScaleProvider extends AsyncTask<Void, Void, Object> {

    /**
     * Bytes per megabyte (1,048,576); mThreshold is multiplied by it so it can be compared with
     * the file length in bytes.
     */
    public final long FILE_1M = (1024 * 1024);

    /**
     * Context handed to Glide in doInBackground, so the decode does not need the activity.
     */
    public Application mApplication;
    /**
     * 目标图片尺寸
     */
    public int mTargetHeight;
    /**
     * Only the larger of mTargetWidth and mTargetHeight decides whether to scale, and both are
     * then passed to Glide as the bounding box; zero for both, the default, means no scaling.
     */
    public int mTargetWidth;

    /**
     * Set to "" by onPreExecute when the file is missing, so doInBackground returns an error
     * instead of decoding.
     */
    public String mSrcPicturePath;
    /**
     * 目标图片路径
     * 默认使用原路径
     */
    public String mTargetSavePath;
    /**
     * 压缩的文件质量
     */
    public float mTargetQuality = 1.0f;
    /**
     * 解析原图片文件的辅助类
     */
    public ExifInterface mExifInterface;


    /**
     * 图片大小阈值，单位M
     * <p>文件不超过该大小时直接复制原文件，不压缩</p>
     */
    public long mThreshold = Long.MAX_VALUE;
    /**
     * 图片后续操作回调逻辑
     */
    public BitmapLoadCallback mCallback;
    /**
     * Held weakly so a pending task does not keep the activity alive; create() fails early once it
     * is cleared or destroyed.
     */
    public WeakReference<FragmentActivity> mWeakReference;

    /**
     * Requested together through RxPermissions; create() only checks them on API 23 and later,
     * where runtime grants apply.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 开始任务
     * <p>注意该方法异步任务, 最终通过AsyncTask对象请求</p>
     */
    public void create() {
        // Each early exit below reports through onFail, if a callback is set, and returns without
        // starting the task.
        if (mWeakReference == null) {
            if (mCallback != null) {
                mCallback.onFail(new Exception("Current activity has destroy"));
            }
            return;
        }

        FragmentActivity activity = mWeakReference.get();
        if (ActivityUtils.isActivityDestroyed(activity)) {
            if (mCallback != null) {
                mCallback.onFail(new Exception("Current activity has destroy"));
            }
            return;
        }

        //判断权限
        if (Build.VERSION.SDK_INT >= 23 && !this.checkPermissionAllGranted()) {
            // Starting is deferred to the permission result; a denial ends in onFail and no task
            // runs.
            this.startTaskAfterRequestPermission(activity, new RxPermissions(activity));
            return;
        }

        this.startTask();
    }

    /**
     * 获取图片处理类
     *
     * @param srcPicturePath 源图片文件路径
     * @return 返回
     */
    public static PictureScaleProvider get(FragmentActivity activity, String srcPicturePath) {
        return new PictureScaleProvider(activity, srcPicturePath);
    }
    public static PictureScaleProvider get(FragmentActivity activity, File file) {
        return new PictureScaleProvider(activity, file.getAbsolutePath());
    }

    public PictureScaleProvider(FragmentActivity activity, String srcPicturePath) {
        mWeakReference = new WeakReference<>(activity);
        // Kept apart from the weak reference so the background decode still has a context if the
        // activity goes away.
        mApplication = activity.getApplication();
        mSrcPicturePath = srcPicturePath;
        // The target defaults to the source path, so the task overwrites the original unless
        // setTargetSavePath is called.
        mTargetSavePath = srcPicturePath;
    }

    /**
     * 判断权限是否都授权了
     *
     * @return true: 表示全部授权了 false: 至少1个没有授权
     *
     */
    private boolean checkPermissionAllGranted() {
        for (String permission : PERMISSIONS) {
            // Checked against the global application context, not against the activity passed to
            // the constructor.
            if (ContextCompat.checkSelfPermission(GlobalConfig.getApplication(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }


    /**
     * 设置bitmap目标宽高
     *
     * @param width  reqWidth 需求宽度
     * @param height reqHeight 需求高度
     */
    public PictureScaleProvider resize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
        return this;
    }

    /**
     * 压缩图片质量
     * <p>值一定会[0 - 1] </p>
     *
     * @param quality 质量
     */
    public PictureScaleProvider setTargetQuality(float quality) {
        // Out-of-range values fall back to 1, so 0 or 1.5 become 1, which later maps to JPEG
        // quality 100; 0.8 maps to 80.
        if (quality <= 0 || quality > 1) {
            quality = 1;
        }
        this.mTargetQuality = quality;
        return this;
    }

    /**
     * 只有图片文件大于指定大小时，才压缩图片
     *
     * @param fileSize 文件指定大小 单位M
     */
    public PictureScaleProvider setThreshold(long fileSize) {

        // Taken in megabytes, not bytes; 0 and Long.MAX_VALUE, the default, both disable the
        // copy-without-compressing path in doInBackground.
        this.mThreshold = fileSize ;
        return this;
    }


    /**
     * 目标图片文件路径
     * 如果不设置，则默认采用原路径
     *
     * @param savePath 目标图片文件路径
     */
    public PictureScaleProvider setTargetSavePath(String savePath) {
        this.mTargetSavePath = savePath;
        return this;
    }

    public PictureScaleProvider setBitmapLoadWatcher(BitmapLoadCallback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * 启动异步任务
     */
    private void startTask() {
        try {
            // An AsyncTask runs only once, so a second create() on the same instance makes
            // executeOnExecutor throw IllegalStateException, which is passed to onFail here.
            this.executeOnExecutor(THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onFail(e);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void startTaskAfterRequestPermission(@NonNull FragmentActivity activity, @NonNull RxPermissions instance) {
        instance.request(PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Throwable {
                // RxPermissions emits true here only when every permission in PERMISSIONS was
                // granted.
                if (granted) {
                    startTask();
                    return;
                }

                if (mCallback != null) {
                    mCallback.onFail(new Exception("请开启权限"));
                }
            }
        });
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground; blanking both paths is the signal
        // doInBackground reads to return an error string.
        if (TextUtils.isEmpty(mSrcPicturePath)) {
            mSrcPicturePath = "";
            mTargetSavePath = "";
            return;
        }

        File srcFile = new File(mSrcPicturePath);
        if (!srcFile.exists()) {
            mSrcPicturePath = "";
            mTargetSavePath = "";
        }
    }

    @Override
    public Object doInBackground(Void... values) {
        // Every failure returns a String and every success returns a Bitmap or a File;
        // onPostExecute dispatches on that type.
        if (TextUtils.isEmpty(mSrcPicturePath)) {
            return "The srcPicturePath is NULL";
        }

        File srcFile = new File(mSrcPicturePath);
        if (!srcFile.exists()) {
            return "The srcPicturePath is not exists, please open permission";
        }

        if (TextUtils.isEmpty(mTargetSavePath)) {
            mTargetSavePath = mSrcPicturePath;
        }
        LogUtils.d(mThreshold + "|" + srcFile.length() + "|" + (mThreshold * FILE_1M) + "|" + (srcFile.length() <= (mThreshold * FILE_1M)));
        // Example: setThreshold(2) gives 2 × 1,048,576 = 2,097,152 bytes, so a 1,500,000-byte file
        // is copied to the target unchanged and the File is returned without decoding.
        if (mThreshold != Long.MAX_VALUE && mThreshold != 0 && srcFile.length() <= (mThreshold * FILE_1M)) {
            try {
                // copyFile wraps IO errors in RuntimeException, which is caught here; it does
                // nothing when source and target are the same path.
                copyFile(srcFile, new File(mTargetSavePath));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return "Copy file fail";
            }
            return srcFile;
        }

        //1. 获取图片属性文件
        try {
            // Read before the source may be deleted below, since its attributes are later copied
            // onto the new file; if the read fails the field stays null and the Exif copy is
            // skipped.
            mExifInterface = new ExifInterface(mSrcPicturePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //2. 读取图片
        Bitmap srcBitmap = null;
        try {
            int[] options = decodeBitmapOptions(mSrcPicturePath);
            int reqOptions = Math.max(mTargetWidth, mTargetHeight);
            // Example: a 4000 × 3000 source with resize(1080, 1080) gives reqOptions 1080 and
            // srcOptions 4000, so Glide scales it to fit within 1080 × 1080, that is 1080 × 810.
            // When the bounds can't be read both are 0 and the full-size branch is taken.
            int srcOptions = Math.max(options[0], options[1]);
            LogUtils.d(reqOptions + "|" + srcOptions + "｜" + options[0] + "*" + options[1]);
            //需求尺寸大于原始尺寸时，不进行压缩图片
            if (reqOptions > 0 && srcOptions > reqOptions) {
                // 通过Glide按目标尺寸等比缩放解码
                RequestBuilder<Bitmap> request = Glide.with(mApplication).asBitmap().load(srcFile);
                RequestBuilder<Bitmap> scaledRequest = request.fitCenter();
                FutureTarget<Bitmap> future = scaledRequest.submit(mTargetWidth, mTargetHeight);
                // Blocks this background thread until Glide finishes; an exception here is caught
                // below and ends as "Create bitmap fail".
                srcBitmap = future.get();
                // Glide has already applied the EXIF orientation to the pixels.
                if (mExifInterface != null) {
                    mExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                }
            } else {
                // With no size request, or an image already within it, the file is decoded at full
                // size with its pixels unrotated, so the copied Exif orientation still applies.
                srcBitmap = NBSBitmapFactoryInstrumentation.decodeFile(mSrcPicturePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (srcBitmap == null) {
            return "Create bitmap fail";
        }

        File targetFile = new File(mTargetSavePath);
        // Writing to a sibling ".tmp" file first means the target is not replaced until the JPEG
        // has been fully written.
        File tempFile = new File(mTargetSavePath + ".tmp");

        //3. 保存图片
        try {
            FileOutputStream out = new FileOutputStream(tempFile);
            // The output is always JPEG, whatever the source format; mTargetQuality 0.8 gives
            // quality 80.
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, (int) (mTargetQuality * 100), out);  //压缩后的图
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tempFile.delete();
            return "Save bitmap fail";
        } catch (IOException e) {
            e.printStackTrace();
            tempFile.delete();
            return "Save bitmap fail";
        }

        // The source is deleted only after the new picture is written, so a failed decode or save
        // leaves the original file in place.
        if (TextUtils.equals(mSrcPicturePath, mTargetSavePath)) {
            // When overwriting in place, source and target are the same file, so after this delete
            // the exists check below is false and the rename puts the new image there.
            srcFile.delete();
        }

        if (targetFile.exists()) {
            targetFile.delete();
        }
        // If the rename fails, the written image is left in the ".tmp" file.
        if (!tempFile.renameTo(targetFile)) {
            return "Save bitmap fail";
        }

        try {
            // Opened on the saved JPEG so the source tags can be written into it; a failure here
            // only skips the Exif copy, and the result still counts as success.
            ExifInterface exifInterface = new ExifInterface(mTargetSavePath);
            //保存exif属性
            saveExifInterface(mExifInterface, exifInterface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcBitmap;
    }

    @Override
    public void onPostExecute(Object bitmap) {
        super.onPostExecute(bitmap);

        // Without a callback the result is dropped, though the file has still been written.
        if (mCallback == null) {
            return;
        }

        // A copied File and a decoded Bitmap both report the target path, not the bitmap itself.
        if (bitmap instanceof Bitmap || bitmap instanceof File) {
            mCallback.onSuccess(mTargetSavePath);
        }

        if (bitmap instanceof String) {
            LogUtils.e("压缩图片出现异常：" + bitmap);
            mCallback.onFail(new Exception((String) bitmap));
        }
    }


    /**
     * <p>获取到图片的 option 信息</p>
     *
     * @param filePath 目标文件路径
     * @return int[0]:width; int[1]:height;
     */
    private int[] decodeBitmapOptions(String filePath) {
        //获取图片属性
        int[] sizes = new int[]{0, 0};

        // inJustDecodeBounds fills outWidth and outHeight from the file header without allocating
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

        if (options.outHeight > 0 && options.outWidth > 0) {
            sizes[0] = options.outWidth;
            sizes[1] = options.outHeight;
        } else {
            //解析图片文件的辅助类，通过该类可以读取到图片宽高，
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(filePath);
                // Fallback for files the decoder can't size; missing tags read as 1, and an
                // unreadable file leaves 0.
                sizes[0] = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                sizes[1] = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A non-positive side zeroes both, so callers see either a full size or 0 × 0.
        if (sizes[0] <= 0 || sizes[1] <= 0) {
            sizes[0] = 0;
            sizes[1] = 0;
        }
        return sizes;
    }


    /**
     * 获取文件目录
     *
     * @param filePath 文件全路径
     * @return 返回上级目录
     */
    public static String getFolderName(String filePath) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        // Example: "/sdcard/a/b.jpg" gives "/sdcard/a", while "b.jpg" has no separator and gives
        // "".
        int startIndex = filePath.lastIndexOf(File.separator);
        if (startIndex == -1) {
            return "";
        }

        return filePath.substring(0, startIndex);
    }

    /**
     * 创建目录
     *
     * @param filePath 文件全路径
     * @return 结果
     */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        // True when the folder already exists as a directory or mkdirs creates it; a path with no
        // folder part already returned false above.
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /**
     * 复制文件
     *
     * @param srcFile      源文件
     * @param dstTargetPic 目标文件
     */
    private void copyFile(File srcFile, File dstTargetPic) {
        if (!srcFile.exists()) {
            return;
        }
        // Copying a file onto itself would delete and truncate it before reading, so identical
        // absolute paths are left alone.
        if (TextUtils.equals(srcFile.getAbsolutePath(), dstTargetPic.getAbsolutePath())) {
            return;
        }
        //如果目标文件已经存在，那么先删除掉
        if (dstTargetPic.exists()) {
            dstTargetPic.delete();
        }
        //创建目录
        makeDirs(dstTargetPic.getAbsolutePath());

        // Copies in 2048-byte chunks; try-with-resources closes both streams even when a read or
        // write throws.
        try (InputStream inputStream = new FileInputStream(srcFile.getAbsolutePath())) {
            try (OutputStream outputStream = new FileOutputStream(dstTargetPic, false)) {
                int length;
                byte[] buffer = new byte[2048];
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
        } catch (FileNotFoundException e) {
            // Checked exceptions are rethrown unchecked so doInBackground can catch them as
            // RuntimeException.
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }


    /**
     * 保存Exif信息
     */
    private void saveExifInterface(ExifInterface srcExif, ExifInterface dstExif) {
        if (null == srcExif || null == dstExif) {
            return;
        }

        try {
            //保存Tag
            Class<ExifInterface> exifClass = ExifInterface.class;
            // Public ExifInterface constants whose names start with "TAG" hold tag name strings;
            // each one the source has a value for is written to the destination.
            Field[] fields = exifClass.getFields();
            if (null == fields) {
                return;
            }

            for (Field field : fields) {
                String fieldName = field.getName();
                if (!TextUtils.isEmpty(fieldName) && fieldName.startsWith("TAG")) {
                    // For a static field the argument to get is ignored, so passing the class
                    // object works.
                    Object fieldValue = field.get(ExifInterface.class);
                    if (null != fieldValue) {
                        String tagValue = srcExif.getAttribute(fieldValue.toString());
                        if (null != tagValue) {
                            dstExif.setAttribute(fieldValue.toString(), tagValue);
                        }
                    }
                }
            }
            // Nothing reaches the file until saveAttributes; any reflection or IO failure is
            // swallowed, and the image keeps no copied tags.
            dstExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 回调监听，返回压缩后的图片路径
     */
    public abstract static class BitmapLoadCallback {
        /**
         * 标志
         */
        public Object flag;

        /**
         * Returns whatever was passed to the constructor; nothing in this class reads it.
         */
        public Object getFlag() {
            return flag;
        }

        public BitmapLoadCallback() {
        }

        public BitmapLoadCallback(Object flag) {
            this.flag = flag;
        }

        /**
         * 成功后结果
         *
         * @param scalePath 处理后的压缩图片路径
         */
        public abstract void onSuccess(@NonNull String scalePath);

        public abstract void onFail(Exception e);
    }

}
