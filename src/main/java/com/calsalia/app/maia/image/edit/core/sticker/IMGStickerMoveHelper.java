/*
 * Drags a sticker with one finger while keeping it inside its max frame. On DOWN it records the
 * raw touch point and estimates the sticker's on-screen size from its measured size, scale and
 * rotation via getRect. It then derives symmetric translation limits from the max frame's size.
 * Each MOVE adds the raw-coordinate delta to the stored translation, clamps it to those limits and
 * applies it to the view. Translation lives in this helper's fields and is not read back from the
 * view.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.edit.view.IMGStickerView;

/**
 * 贴图移动 操作类
 */
public class IMGStickerMoveHelper {
    /**
     * Clamp range for translation on each axis, recomputed on every DOWN from the current size and
     * rotation.
     */
    public float mMinTranslationX;
    public float mMaxTranslationX;

    public float mMinTranslationY;
    public float mMaxTranslationY;

    public float mActionX;
    public float mActionY;

    public float mTranslationX;
    public float mTranslationY;

    public IMGStickerView mView;

    public int mViewWith;
    public int mViewHeight;

    /**
     * Width of each rotation band that getRect uses to choose an approximate bounding size.
     */
    public static final float MIN_ROTATION = 30;// 每30度旋转，边界会改变

    public IMGStickerMoveHelper(IMGStickerView view) {
        mView = view;
    }


    /**
     * 获取旋转后的边界
     */
    public float[] getRect(float viewWith, float viewHeight, float rotation) {
        // Picks an approximate width and height from the rotation in 30-degree bands: around 0 and
        // 180 keeps the size, around 90 and 270 swaps it, bands between use a combined size.
        // Angles are first brought into 0 to 360; 330 or more gets the unrotated size.
        rotation = ((rotation % 360) + 360) % 360;
        float[] widthHeight = new float[2];
        if (rotation >= 0 && rotation < MIN_ROTATION) {
            widthHeight[0] = viewWith;
            widthHeight[1] = viewHeight;
        } else if (rotation >= MIN_ROTATION && rotation < MIN_ROTATION * 2) {
            // Diagonal bands use (w+h)·cos45 for both sides, giving a square. For example, w 100
            // and h 60 gives about 113.1 by 113.1.
            widthHeight[0] = (float) ((viewWith + viewHeight) * Math.cos(Math.toRadians(45)));
            widthHeight[1] = (float) ((viewWith + viewHeight) * Math.sin(Math.toRadians(45)));
        } else if (rotation >= MIN_ROTATION * 2 && rotation < MIN_ROTATION * 4) {
            widthHeight[0] = viewHeight;
            widthHeight[1] = viewWith;
        } else if (rotation >= MIN_ROTATION * 4 && rotation < MIN_ROTATION * 5) {
            widthHeight[0] = (float) ((viewWith + viewHeight) * Math.cos(Math.toRadians(45)));
            widthHeight[1] = (float) ((viewWith + viewHeight) * Math.sin(Math.toRadians(45)));
        } else if (rotation >= MIN_ROTATION * 5 && rotation < MIN_ROTATION * 7) {
            widthHeight[0] = viewWith;
            widthHeight[1] = viewHeight;
        } else if (rotation >= MIN_ROTATION * 7 && rotation < MIN_ROTATION * 8) {
            widthHeight[0] = (float) ((viewWith + viewHeight) * Math.cos(Math.toRadians(45)));
            widthHeight[1] = (float) ((viewWith + viewHeight) * Math.sin(Math.toRadians(45)));
        } else if (rotation >= MIN_ROTATION * 8 && rotation < MIN_ROTATION * 10) {
            widthHeight[0] = viewHeight;
            widthHeight[1] = viewWith;
        } else if (rotation >= MIN_ROTATION * 10 && rotation < MIN_ROTATION * 11) {
            widthHeight[0] = (float) ((viewWith + viewHeight) * Math.cos(Math.toRadians(45)));
            widthHeight[1] = (float) ((viewWith + viewHeight) * Math.sin(Math.toRadians(45)));
        } else {
            widthHeight[0] = viewWith;
            widthHeight[1] = viewHeight;
        }
        return widthHeight;
    }

    public boolean onTouch(MotionEvent event) {
        // Events with any pointer count other than one, including those of a second finger, return
        // false without moving the sticker.
        if (event.getPointerCount() != 1) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mActionX = event.getRawX();
                mActionY = event.getRawY();

                // The size used for the bounds is the measured size multiplied by the sticker's
                // own scale factor.
                float mDrawViewWith = mView.getMeasuredWidth() * mView.getScale();
                float mDrawViewHeight = mView.getMeasuredHeight() * mView.getScale();

                float mRotation = mView.getRotation();
                float[] widthHeight = getRect(mDrawViewWith, mDrawViewHeight, mRotation);

                mViewWith = (int) (widthHeight[0]);
                mViewHeight = (int) (widthHeight[1]);

                // The limits assume the sticker sits centred in the max frame at zero translation,
                // so it may move half the free space each way. For example, a 1000-wide frame and
                // a 400-wide sticker allow -300 to 300.
                mMinTranslationX = -(((mView.getMaxFrame().right - mView.getMaxFrame().left) - mViewWith) / 2);
                mMaxTranslationX = ((mView.getMaxFrame().right - mView.getMaxFrame().left) - mViewWith) / 2;

                mMinTranslationY = -(((mView.getMaxFrame().bottom - mView.getMaxFrame().top) - mViewHeight) / 2);
                mMaxTranslationY = ((mView.getMaxFrame().bottom - mView.getMaxFrame().top) - mViewHeight) / 2;

                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw screen coordinates keep the delta independent of the view's own translation
                // and rotation.
                mTranslationX += (x - mActionX);
                mTranslationY += (y - mActionY);

                // If the sticker is larger than the frame, min exceeds max and the later max check
                // wins. For example, a 200-wide frame and a 400-wide sticker pin it at -100.
                if (mTranslationX < mMinTranslationX) {
                    mTranslationX = mMinTranslationX;
                }
                if (mTranslationX > mMaxTranslationX) {
                    mTranslationX = mMaxTranslationX;
                }
                if (mTranslationY < mMinTranslationY) {
                    mTranslationY = mMinTranslationY;
                }
                if (mTranslationY > mMaxTranslationY) {
                    mTranslationY = mMaxTranslationY;
                }
                mView.setTranslationX(mTranslationX);
                mView.setTranslationY(mTranslationY);
                // The next delta is measured from this event, not from the DOWN position.
                mActionX = x;
                mActionY = y;
                return true;
            // UP keeps the accumulated translation, so the next drag continues from where this one
            // ended.
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

}
