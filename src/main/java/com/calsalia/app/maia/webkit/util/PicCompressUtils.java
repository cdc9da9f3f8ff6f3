/*
 * Shrinks and saves images on Android. It picks a decode sample size from an image's bounds,
 * lowers JPEG quality step by step until a byte limit is met, and writes the results to the cache
 * folder, an external-storage folder or the DCIM camera folder. getCompressPath wraps
 * getCompressFile, which first tries CompressHelper and only uses its own quality loop when that
 * output is still too large. getSmallPicFile depends on getSmallBitmap, which in turn depends on
 * calculateInSampleSize. The two gallery savers encode a bitmap, broadcast a media-scanner intent
 * so the picture shows up in the gallery, and then show a toast.
 */
package com.calsalia.app.maia.webkit.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.core.util.CompressHelper;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片压缩工具类
 */
@NBSInstrumented
public class PicCompressUtils {

    public PicCompressUtils() {
        // The constructor always throws, so the class is never instantiated and every member is
        // used statically.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Reads only the image bounds and returns the smaller of the rounded height and width ratios,
     * or 1 when the image fits within both limits. For example, a 2400 wide by 3200 high image
     * with limits 480x800 gives width ratio 5 and height ratio 4, so 4 is returned.
     */
    public static int calculateInSampleSize(String imgPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(imgPath, options);

        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1; // 默认不压缩
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 检查是否含有中文（非ASCII字符、空格或控制字符）
     */
    public static boolean checkNameWithChina(String name) {
        // Null and empty names are rejected with exceptions instead of being answered with false.
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0, length = name.length(); i < length; i++) {
            char c = name.charAt(i);
            // Any char up to and including the space (control characters and the space) or from
            // DEL upward (every non-ASCII character) counts, so "a b.jpg" gives true.
            if (c <= ' ' || c >= '\u007f') {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成文件
     */
    public static File createFile(File folder, String prefix,
                                  String suffix) {
        // Creates the folder and any missing parents. The returned File itself is not created on
        // disk here.
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.CHINA);
        // The name is prefix + yyyyMMdd_HHmmss + suffix with one-second resolution, so two calls
        // with the same folder, prefix and suffix within one second return the same path.
        String filename = prefix + dateFormat.format(new Date(System.currentTimeMillis())) + suffix;
        return new File(folder, filename);
    }

    public static File createNewFile(Context context) {
        String prefix = "LONG_MFP_RENAME_";
        return createFile(context.getCacheDir(), prefix, ".jpg");
    }

    /**
     * 将file压缩到不大于capacityKB,并进行命名
     */
    public static File getCompressFile(Context context, String imgPath, int capacityKB) {
        // Multiplying by 1024L keeps the result a long; for example, 200 KB gives 204800 bytes.
        long capacity = capacityKB * 1024L;
        File file = new File(imgPath);
        // A missing source is returned as it is, not as null, so getCompressPath then yields that
        // missing file's path.
        if (!file.exists()) {
            return file;
        }

        // CompressHelper does the first pass, and its output is used only if it already fits
        // within the byte limit.
        File newFile = CompressHelper.getDefault(context).compressToFile(context, file);
        if (newFile.length() <= capacity) {
            LogUtils.e("newFile name=" + newFile.getName());
            LogUtils.e("newFile path=" + newFile.getPath());
            // 是否包含中文
            if (checkNameWithChina(file.getName())) {
                File rFile = createNewFile(context);
                if (newFile.renameTo(rFile)) {
                    return rFile;
                }
            }
            return newFile;
        }


        File compressFile = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap image = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
        image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        // As a fallback, the full-size original is encoded as JPEG at 90, then re-encoded at 80,
        // 70, down to 0 while the output is over the limit. After quality 0 the counter reaches
        // -10 and the loop stops, so the written bytes can still exceed the limit.
        int options = 80;
        while (byteArrayOutputStream.size() > capacity && options >= 0) {
            byteArrayOutputStream.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
            options -= 10;
        }

        // The file is named with the current time in milliseconds. Any exception in this block,
        // such as a folder or stream failure, makes the method return null.
        String compressFolder = Environment.getExternalStorageDirectory() + "/LongFor/PickPhoto/compress/";
        try {
            File dirs = new File(compressFolder);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            String compressImageName = String.valueOf(System.currentTimeMillis());
            compressFile = new File(compressFolder, compressImageName + ".jpg");
            FileOutputStream fos = new FileOutputStream(compressFile);
            try {
                byteArrayOutputStream.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            LogUtils.e(e);
            compressFile = null;
        }
        return compressFile;
    }

    /**
     * 将imgPath的图片压缩到不大于targetSize
     *
     * @param targetSize 单位 KB
     */
    public static String getCompressPath(Context context, String imgPath, final int targetSize) {
        File targetFile = getCompressFile(context, imgPath, targetSize);
        // A null from getCompressFile becomes an empty string.
        String newPath = targetFile != null ? targetFile.getAbsolutePath() : "";
        return newPath;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

        // 计算压缩比例
        options.inSampleSize = calculateInSampleSize(filePath, 480, 800);

        // With bounds-only decoding off, the next decode returns pixels subsampled by
        // inSampleSize; a sample size of 4 turns a 2400x3200 image into about 600x800.
        options.inJustDecodeBounds = false;

        // getSmallPicFile treats a null result here as a decode failure.
        return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
    }

    public static File getSmallPicFile(Context context, String selfPic) {
        String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The name is the ANDROID_ID value, an underscore and the current milliseconds.
        String fileName = androidID + "_" + System.currentTimeMillis() + ".jpg";
        String savePath = Environment.getExternalStorageDirectory()
                + "/LongFor/PickPhoto/uploadImg";
        Bitmap Bm = getSmallBitmap(selfPic);
        // This is the only null return; it happens only when the image cannot be decoded.
        if (Bm == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 这里是图片的质量基于原图的60%
        Bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        // JPEG quality 60 is applied to the already subsampled bitmap, and all encoded bytes are
        // held in memory before any file is touched.
        byte[] bt = bos.toByteArray();
        FileOutputStream fos = null;
        File file = new File(savePath);
        // 文件夹不存在，则创建它
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(file, fileName);
        try {
            // Bytes are written only when createNewFile makes a new file. If the file already
            // exists or an exception occurs, file1 is still returned and may be empty or missing.
            if (file1.createNewFile()) {

                fos = new FileOutputStream(file1);
                fos.write(bt);
                fos.close();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // The bitmap is local and never handed back, so it is recycled here in every case.
            if (!Bm.isRecycled()) {
                Bm.recycle();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                bos.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
            try {
                bos.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return file1;
    }


    /**
     * 保存图片到相册
     */
    public static void saveBmp2GalleryUnRecycle(Context context, Bitmap bitmapSource) {
        //生成路径
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera").getAbsolutePath();
        //生成文件名
        String fileName = "card" + System.currentTimeMillis();
        //创建文件夹
        File fileDir = new File(root);
        // mkdir creates only the last folder, so the camera folder is made only when its DCIM
        // parent already exists.
        if (!fileDir.exists()) {
            boolean result = fileDir.mkdir();
            Log.i(PicCompressUtils.class.getSimpleName(), "saveToLocalAlbum: " + result);
        }
        //文件
        String filename = root + File.separator + fileName + ".jpg";
        File file = new File(filename);
        // A leftover file with the same millisecond name is removed before writing.
        if (file.exists()) {
            boolean delete = file.delete();
            Log.i(PicCompressUtils.class.getSimpleName(), "saveToLocalAlbum: " + delete);
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 90 has no effect. The scan broadcast and
                // toast happen only when compress returns true, and the bitmap is not recycled, so
                // the caller can still use it.
                if (bitmapSource.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    out.flush();
                    out.close();
                    //通知相册更新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    // The media-scanner broadcast with the file URI lets the gallery pick up the
                    // new picture.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    ToastUtils.show(context, "\u4fdd\u5b58\u6210\u529f");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(PicCompressUtils.class.getSimpleName(), "saveToLocal: " + e.getMessage());
        }
    }

    public static void savePicFromBase64String(final Context context, final String data) {
        // Decoding and writing run on an AsyncTask background thread, and the method returns at
        // once.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    String fileName = "img" + System.currentTimeMillis();
                    // Only the text between the first and second comma is decoded, as in
                    // data:image/png;base64,<payload>. Input without a comma throws
                    // ArrayIndexOutOfBoundsException, which the catch below turns into the failure
                    // toast.
                    byte[] bytes = Base64.decode(data.split(",")[1], Base64.DEFAULT);
                    //生成图片
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
                    //保存图片到本地相册
                    String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera").getAbsolutePath();
                    File dir = new File(root);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    //先删除文件
                    File file = new File(dir, fileName + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // If the bytes are not an image, bitmap is null and this call throws,
                        // which also ends in the failure toast. The output is always JPEG at
                        // quality 100, whatever the source format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    //通知本地相册更新
                    Uri localUri = Uri.fromFile(file);
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    context.sendBroadcast(localIntent);
                    ToastUtils.show(context, "\u4fdd\u5b58\u6210\u529f\uff0c\u8bf7\u5230\u76f8\u518c\u4e2d\u67e5\u770b");
                } catch (Exception e) {
                    Log.e(PicCompressUtils.class.getSimpleName(), "savePicFromBase64String: " + e.getMessage());
                    ToastUtils.show(context, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
                }
                return null;
            }
        }.execute();

    }
}
