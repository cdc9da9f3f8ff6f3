/*
 * Base class for movable stickers: a subclass supplies the content view, which is centred inside
 * an 8dp padded frame. Selection state, frame and callbacks are handed to IMGStickerHelper.
 * Touches go to an adjust helper for two-finger gestures and to a move helper for single-finger
 * drags. While the helper reports the sticker as showing, onDraw strokes a dashed white border
 * just inside the view's bounds.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalia.app.maia.image.edit.core.sticker.IMGSticker;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerAdjustHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerMoveHelper;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerPortrait;

/**
 * 贴片View：单指拖动、双指缩放旋转，选中时绘制虚线边框
 */
public abstract class IMGStickerView extends FrameLayout implements IMGSticker {

    /**
     * addScale clamps every scale to the range from MIN_SCALE to MAX_SCALE.
     */
    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 5f;

    public View mContentView;
    /**
     * Current scale, kept equal to scaleX and scaleY by addScale.
     */
    public float mScale = 1f;
    public IMGStickerHelper<IMGStickerView> mStickerHelper;
    public IMGStickerMoveHelper mMoveHelper;
    public IMGStickerAdjustHelper mAdjustHelper;
    public Paint mStrokePaint;

    public IMGStickerView(Context context) {
        this(context, null);
    }

    public IMGStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; clearing this flag lets the dashed border be
        // drawn.
        setWillNotDraw(false);
        // 8dp of padding on each side leaves room around the content for the border; at density 3
        // that is 24px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // onCreateContentView is called from this constructor, before subclass field initializers
        // run, so an override must not rely on subclass fields already being set.
        mContentView = onCreateContentView(context);
        addView(mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The helpers are created only after the content view exists, because the sticker helper
        // receives it.
        mStickerHelper = new IMGStickerHelper<>(this, mContentView);
        mMoveHelper = new IMGStickerMoveHelper(this);
        mAdjustHelper = new IMGStickerAdjustHelper(this);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Dashes of 12px with 8px gaps.
        mStrokePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public abstract View onCreateContentView(Context context);

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void addScale(float scale) {
        // Applies the value as an absolute scale, not an increment; e.g. 7 becomes 5 and 0.2
        // becomes 0.5.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down press selects the sticker before the helpers see the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            show();
        }
        boolean handled = mAdjustHelper.onTouch(event);
        // The move helper is skipped while two pointers are down, so a drag and a pinch never both
        // act on one event.
        if (!mAdjustHelper.isTwoPointer()) {
            handled |= mMoveHelper.onTouch(event);
        }
        // Always claiming the down press keeps the following move and up events coming to this
        // view, even when neither helper handled it.
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowing()) {
            // Insetting by half the stroke width keeps the whole line inside the view; with a 2dp
            // stroke at density 3 the inset is 3px.
            float inset = mStrokePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mStrokePaint);
        }
        // Subclass drawing through onSticker comes after the border, so it paints over it.
        onSticker(canvas);
    }

    @Override
    public boolean show() {
        return mStickerHelper.show();
    }

    @Override
    public boolean remove() {
        return mStickerHelper.remove();
    }

    @Override
    public boolean dismiss() {
        return mStickerHelper.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mStickerHelper.isShowing();
    }

    @Override
    public RectF getFrame() {
        return mStickerHelper.getFrame();
    }

    @Override
    public RectF getMaxFrame() {
        RectF maxFrame = mStickerHelper.getMaxFrame();
        // With no frame set on the helper, the parent's full size from (0,0) is used; with no View
        // parent the result stays null.
        if (maxFrame == null && getParent() instanceof View) {
            View parent = (View) getParent();
            maxFrame = new RectF(0, 0, parent.getWidth(), parent.getHeight());
        }
        return maxFrame;
    }

    @Override
    public void setMaxFrame(RectF maxFrame) {
        mStickerHelper.setMaxFrame(maxFrame);
    }

    @Override
    public void onSticker(Canvas canvas) {
    }

    @Override
    public void onStickerStrokeShowing() {
    }

    @Override
    public void onStickerStrokeDismiss() {
    }

    @Override
    public void registerCallback(IMGStickerPortrait.Callback callback) {
        mStickerHelper.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(IMGStickerPortrait.Callback callback) {
        mStickerHelper.unregisterCallback(callback);
    }
}
