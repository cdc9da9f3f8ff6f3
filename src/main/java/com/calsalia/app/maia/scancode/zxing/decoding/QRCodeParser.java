/*
 * Turns image files or bitmaps into ZXing decode results. A file is downsampled to a bitmap, its
 * ARGB pixels are converted to an NV21 byte buffer, and that buffer is wrapped as a luminance
 * source, binarized and passed to one shared MultiFormatReader. The hints name the allowed
 * formats, the text character set and the try-harder flag. Decoding failures are logged and
 * returned as null, or as an empty string for raw YUV frames.
 */
package com.calsalia.app.maia.scancode.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.calsalia.app.maia.base.common.scancode.SupportType;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.BitUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

@NBSInstrumented
public class QRCodeParser {

    public static final int REQ_WIDTH = 800;
    public static final int REQ_HEIGHT = 800;
    /**
     * Created on first use by getReader and reused by every decodeWithState call.
     */
    public static MultiFormatReader reader;

    public static MultiFormatReader getReader() {
        if (reader == null) {
            reader = new MultiFormatReader();
        }
        return reader;
    }

    public static Hashtable<DecodeHintType, Object> getHints(Vector<BarcodeFormat> formats) {
        return getHints(formats, null);
    }

    /**
     * A null or empty list is replaced by a fresh vector of all bar-code and QR formats; otherwise
     * the caller's own vector goes into the hints as it is. The character set defaults to utf-8.
     */
    public static Hashtable<DecodeHintType, Object> getHints(Vector<BarcodeFormat> formats,
                                                             String characterSet) {
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(4);
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.addAll(DecodeFormatManager.BAR_CODE_FORMATS);
            formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        } else {
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    /**
     * Returns null instead of throwing when nothing is found, because any Throwable from the
     * binarizer or reader is caught and logged.
     */
    public static Result decodeWithState(LuminanceSource source, Map<DecodeHintType, ?> hints) {
        Result result = null;
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            result = getReader().decode(binaryBitmap, hints);
        } catch (Throwable e) {
            LogUtils.e(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the frame's first w*h bytes as a full-size luminance crop, mirrored horizontally by
     * the final true argument, and uses a QR-only reader with no hints. Null data, a non-positive
     * size or a failed decode yields the empty string.
     */
    public static String decodeYUVByZxing(byte[] yuv, int w, int h) {
        String rawResult = "";
        if (yuv == null || w <= 0 || h <= 0) {
            return rawResult;
        }

        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, true);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new QRCodeReader();
            Result result = reader.decode(binaryBitmap);
            if (result != null)
                rawResult = result.getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawResult;
    }

    /**
     * Writes one Y byte per pixel into the first width*height bytes. After that plane it writes
     * one V,U pair for each pixel at an even row and even column, which gives NV21. The buffer
     * must have room for those pairs.
     */
    public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (argb[index] & 0xff000000) >> 24;
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff);
                index++;
                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // NV21 has a plane of Y and interleaved planes of VU each
                // sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Only the top-left pixel of each 2x2 block supplies chroma; the other three share
                // it.
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }
            }
        }
    }

    public static byte[] getBitmapYUVBytes(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int size = w * h;
        int pixels[] = new int[size];
        int offset = 0;
        int pixelsPerLine = w;
        int pixelsPerColumn = h;
        bmp.getPixels(pixels, offset, pixelsPerLine, 0, 0, pixelsPerLine, pixelsPerColumn);
        // The chroma size rounds each dimension up to even. A 3x3 bitmap needs 9 luma bytes plus
        // 4*4/2 = 8 chroma bytes, which matches the four even positions that each write two bytes.
        byte[] yuv = new byte[size + ((w % 2 == 0 ? w : (w + 1)) * (h % 2 == 0 ? h : (h + 1)) / 2)];
        encodeYUV420SP(yuv, pixels, pixelsPerLine, pixelsPerColumn);
        // The bitmap is recycled here, so a caller must read anything else it needs from it, such
        // as its size, before this call.
        bmp.recycle();
        return yuv;
    }

    public static Result syncDecodeQRCode(String path, SupportType types) {
        Bitmap bmp = BitUtils.decodeSampledBitmapFromFile(path, REQ_WIDTH, REQ_HEIGHT);
        return syncDecodeQRCode(bmp, types);
    }

    public static Result syncDecodeQRCodeCompress(String path, SupportType types, int width, int height) {
        Bitmap bmp = null;
        LogUtils.d("DecodeQRCode height:" + height);
        // Both sizes zero selects sampling by height alone; any other pair is passed to BitUtils.
        if (width == 0 && height == 0) {
            bmp = getDecodeAbleBitmap(path);
        } else {
            bmp = BitUtils.decodeSampledBitmapFromFile(path, width, height);
        }
        return syncDecodeQRCode(bmp, types);
    }

    public static Bitmap getDecodeAbleBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, options);
            // First pass reads bounds only. A 1700-pixel-tall image gives sample 4, while an image
            // under 400 pixels gives 0, which is raised to 1 so it is not downsampled. Any
            // exception returns null, and syncDecodeQRCode turns that into a null result.
            int sample = options.outHeight / 400;
            options.inSampleSize = sample > 0 ? sample : 1;
            options.inJustDecodeBounds = false;
            return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }

    public static Result syncDecodeQRCode(Bitmap bmp, SupportType types) {
        Result result = null;
        // types must not be null, because getDecodeFormats switches on it here, outside the try,
        // and a null would throw to the caller.
        Hashtable<DecodeHintType, Object> hints = getHints(getDecodeFormats(types));
        try {
            // The size is read before getBitmapYUVBytes recycles the bitmap. A null bitmap fails
            // here, is caught, and gives a null result.
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // 获得图片的像素值
            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new PlanarYUVLuminanceSource(getBitmapYUVBytes(bmp), width, height, 0, 0, width, height, true);
            result = decodeWithState(source, hints);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return result;
    }

    /**
     * A value outside the three cases leaves the vector empty, and getHints then widens the empty
     * list to both format lists.
     */
    public static Vector<BarcodeFormat> getDecodeFormats(SupportType type) {
        Vector<BarcodeFormat> mDecodeFormats = new Vector<>();
        switch (type) {
            case BAR_CODE:
                mDecodeFormats.addAll(DecodeFormatManager.BAR_CODE_FORMATS);
                break;
            case QR_CODE:
                mDecodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                break;
            case All:
                mDecodeFormats.addAll(DecodeFormatManager.BAR_CODE_FORMATS);
                mDecodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                break;
        }
        return mDecodeFormats;
    }

}
