/*
 * Holds the show, dismiss and remove state for a sticker view, which delegates to it. show and
 * dismiss act only when the isShowing flag actually changes: they then invalidate the view and
 * forward to the single registered Callback. Whether remove succeeds is decided entirely by that
 * callback. The frame is computed lazily from the view's position and scale, cached, and cleared
 * on dismiss so the next getFrame recomputes it.
 */
package com.calsalia.app.maia.image.edit.core.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class IMGStickerHelper<StickerView extends View & IMGSticker>
        implements IMGStickerPortrait, IMGStickerPortrait.Callback {

    public boolean isShowing = false;
    public StickerView mView;
    public View mContentView;
    public Callback mCallback;
    public RectF mFrame;

    public RectF mMaxFrame;

    public IMGStickerHelper(StickerView view, View contentView) {
        mView = view;
        mContentView = contentView;
    }

    @Override
    public boolean dismiss() {
        if (isShowing()) {
            isShowing = false;
            onDismiss(mView);
            return true;
        }
        return false;
    }

    @Override
    public RectF getFrame() {
        if (mFrame == null) {
            // Maps the view's bounds into parent coordinates by translating by x/y and then
            // scaling about the pivot; rotation is not applied. For example, a 100x50 view at
            // (10,10) with a centred pivot and scale 2 gives (-40,-15) to (160,85).
            mFrame = new RectF(0, 0, mView.getWidth(), mView.getHeight());

            float px = mView.getX() + mView.getPivotX();
            float py = mView.getY() + mView.getPivotY();
            Matrix matrix = new Matrix();
            matrix.setTranslate(mView.getX(), mView.getY());
            matrix.postScale(mView.getScaleX(), mView.getScaleY(), px, py);
            matrix.mapRect(mFrame);
        }
        return mFrame;
    }

    @Override
    public RectF getMaxFrame() {
        return mMaxFrame;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public <V extends View & IMGSticker> void onDismiss(V stickerView) {
        // Dropping the cached frame makes the next getFrame reflect any movement or scaling made
        // in the meantime.
        if (mFrame != null) {
            mFrame = null;
        }
        if (stickerView != null) {
            stickerView.invalidate();
        }
        if (mCallback != null) {
            mCallback.onDismiss(stickerView);
        }
    }

    @Override
    public <V extends View & IMGSticker> void onShowing(V stickerView) {
        if (stickerView != null) {
            stickerView.invalidate();
        }
        if (mCallback != null) {
            mCallback.onShowing(stickerView);
        }
    }

    @Override
    public <V extends View & IMGSticker> boolean onRemove(V stickerView) {
        // Returns false when no callback is registered, so removal then does nothing.
        return mCallback != null && mCallback.onRemove(stickerView);
    }

    /**
     * The drawing and stroke hooks are left empty here.
     */
    @Override
    public void onSticker(Canvas canvas) {
    }

    @Override
    public void onStickerStrokeDismiss() {
    }

    @Override
    public void onStickerStrokeShowing() {
    }

    @Override
    public void registerCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean remove() {
        return onRemove(mView);
    }

    @Override
    public void setMaxFrame(RectF maxFrame) {
        mMaxFrame = maxFrame;
    }

    @Override
    public boolean show() {
        if (!isShowing()) {
            isShowing = true;
            onShowing(mView);
            return true;
        }
        return false;
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallback = null;
    }
}
