/*
 * Contract for the face provider. It offers detection on a Bitmap or on raw YUV bytes with width
 * and height, and 1:1 comparison of two Bitmaps that returns a boolean and sends a code, score and
 * message to Callback.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface FaceService extends IProvider {

    /**
     * Comparison modes. CUSTOM is -1, matching the note on the overload that also takes maxRisk.
     */
    int FACE_COMPARE_MODE_CUSTOM = -1;
    int FACE_COMPARE_MODE_RELAXED = 0;
    int FACE_COMPARE_MODE_STRICT = 1;

    @Override
    void init(Context context);

    boolean detectFace(Bitmap bitmap);

    boolean detectFace(byte[] yuv, int width, int height);

    /**
     * 1:1比对
     * @param mode -1 自定义
     */
    boolean compareFace(Bitmap first, Bitmap second, int mode, float maxRisk, Callback callback);

    /**
     * 1:1比对
     */
    boolean compareFace(Bitmap first, Bitmap second, Callback callback);

    /**
     * 1:1比对
     */
    boolean compareFace(Bitmap first, Bitmap second, int mode, Callback callback);



    interface Callback {
        void onResult(int code, float score, String message);
    }
}
