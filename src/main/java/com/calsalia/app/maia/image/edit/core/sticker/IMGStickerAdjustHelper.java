/*
 * Turns two-finger gestures into sticker scale and rotation. A second pointer going down starts a
 * pinch. Each move then compares finger spacing and angle against the baseline taken on the
 * pinch's first move, and pushes the resulting scale and rotation into the IMGStickerView
 * container.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.view.MotionEvent;

import com.calsalia.app.maia.image.edit.view.IMGStickerView;

/**
 * 贴图缩放 / 旋转 操作类
 */
public class IMGStickerAdjustHelper {

    public boolean mIsTwoPointer;
    public float mDegree;
    public float mSpacing;
    public float mInitScale = 1.0f;
    public float mScale = 1.0f;
    public float mRotation;
    public IMGStickerView mContainer;

    public IMGStickerAdjustHelper(IMGStickerView container) {
        mContainer = container;
    }

    private float getDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean isTwoPointer() {
        return mIsTwoPointer;
    }

    public boolean onTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() != 2) {
                    break;
                }
                mIsTwoPointer = true;
                // -1 marks spacing and angle as unknown, so the first MOVE of the pinch captures
                // them as the baseline. The pinch's scale restarts from the last applied scale.
                mDegree = mSpacing = -1f;
                mInitScale = mScale;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() != 2) {
                    break;
                }
                if (mSpacing == -1f) {
                    mSpacing = getSpacing(event);
                }
                if (mDegree == -1f) {
                    mDegree = getDegree(event);
                }
                // Scale is relative to the first spacing. Starting at 1.0 with fingers 100 px
                // apart, spreading them to 150 px gives 1.5.
                mScale = mInitScale * getSpacing(event) / mSpacing;
                float degree = getDegree(event);
                // Only the change in angle since the previous move is added, so rotation builds up
                // across moves and gestures.
                mRotation = mRotation + degree - mDegree;
                mDegree = degree;

                // At most one full turn is removed per move, which keeps rotation near the -360 to
                // 360 range.
                if (mRotation > 360) {
                    mRotation = mRotation - 360;
                }
                if (mRotation < -360) {
                    mRotation = mRotation + 360;
                }

                mContainer.addScale(mScale);
                mContainer.setRotation(mRotation);
                return true;
            // Only the last finger lifting clears the two-pointer flag; every event that isn't
            // handled returns false.
            case MotionEvent.ACTION_UP:
                mIsTwoPointer = false;
            default:
                break;
        }
        return false;
    }
}
