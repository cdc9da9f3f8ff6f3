/*
 * An image view that fits its drawable centered in the view and lets the user pinch-zoom between
 * 1x and 4x, double-tap to toggle between 2x and fit, and drag while zoomed, with single taps
 * forwarded to a listener. The matrix it draws is always the fit-center base matrix followed by
 * the user's supplementary matrix. Zoom and drag gestures change only the supplementary matrix and
 * then call applyMatrix, which clamps the pan and pushes the result to the view. setImageDrawable
 * and onSizeChanged rebuild the base matrix. onTouchEvent feeds both gesture detectors and keeps
 * the parent from intercepting while the image is zoomed or touched with several fingers.
 */
package com.calsalia.app.maia.image.preview.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的预览图：双指缩放、双击放大/还原、放大后拖动、单击回调
 */
public class IMGPreviewView extends AppCompatImageView {

    /**
     * Upper bound for the user zoom; onScale clamps the lower bound to 1, so pinching can never
     * shrink the image below the fitted size.
     */
    public static final float MAX_SCALE = 4f;
    public static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Maps the drawable's intrinsic bounds to a centered fit inside the view; it stays identity
     * while there is no drawable or the view is unmeasured.
     */
    public final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds the user's zoom and pan, applied after the base matrix. It only ever receives uniform
     * scales and translations, so its X scale is the zoom factor and 1 means fitted.
     */
    public final Matrix mSuppMatrix = new Matrix();
    /**
     * Rebuilt by every applyMatrix call as base then supplementary, and handed to setImageMatrix.
     */
    public final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused buffer for the drawable bounds after mapping through the draw matrix.
     */
    public final RectF mRect = new RectF();
    public IMGPreviewViewTapListener mTapListener;
    public ScaleGestureDetector mScaleDetector;
    public GestureDetector mGestureDetector;

    public IMGPreviewView(Context context) {
        this(context, null);
    }

    public IMGPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required for setImageMatrix to take effect; any other scale type makes
        // ImageView compute its own matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the scale the pinch would reach. Example: current 3.5 and detector factor
                // 1.5 would give 5.25, which is clamped to 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                // Converts the clamped target back into a relative factor (4 / 3.5 ≈ 1.143), so
                // postScale lands exactly on the target.
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onViewTap(IMGPreviewView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in: reset returns to the fitted view. At 1x: scale by 2 around the tap
                // point, which yields exactly 2x.
                if (getScale() > 1f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drag only while zoomed; at 1x applyMatrix re-centers the image anyway. distanceX
                // and distanceY are the previous position minus the current one, hence the
                // negation.
                if (getScale() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(IMGPreviewViewTapListener listener) {
        mTapListener = listener;
    }

    /**
     * Reads the supplementary scale only, so the fit-center scale of the base matrix is excluded
     * and 1 always means unzoomed.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix == null) {
            // 父类构造期间调用，字段尚未初始化
            return;
        }
        // A new drawable drops any previous zoom and pan before the base matrix is fitted to it.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so the base matrix is recomputed and the pan
        // re-clamped.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true below keeps the rest of the gesture
        // coming to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大状态下由本View处理滑动，否则交给ViewPager翻页
        ViewParent parent = getParent();
        if (parent != null) {
            // Disallowing interception with more than one pointer keeps a pinch that starts at 1x
            // from being taken over by the parent.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    /** 按 fitCenter 计算基础矩阵 */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewW = getWidth();
        int viewH = getHeight();
        mBaseMatrix.reset();
        // The base matrix stays identity when there is no drawable, the view has no size yet, or
        // the drawable reports no positive intrinsic size.
        if (drawable != null && viewW > 0 && viewH > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER scales uniformly to fit and centers the result. Example: a 2000x1000 image in
            // a 1000x1000 view scales by 0.5 to 1000x500 and is offset 250 down.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 限制平移范围，使图片不离开可视区域 */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        if (drawable != null) {
            mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            float dx = 0;
            float dy = 0;
            // Horizontal clamp. An image narrower than the view is centered; a wider one may not
            // leave a gap at either edge. Example: width 800, view 1000, left 50 gives dx = 100 -
            // 50 = 50, so left becomes 100.
            if (mRect.width() <= getWidth()) {
                dx = (getWidth() - mRect.width()) / 2 - mRect.left;
            } else if (mRect.left > 0) {
                dx = -mRect.left;
            } else if (mRect.right < getWidth()) {
                dx = getWidth() - mRect.right;
            }
            if (mRect.height() <= getHeight()) {
                dy = (getHeight() - mRect.height()) / 2 - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < getHeight()) {
                dy = getHeight() - mRect.bottom;
            }
            // The correction goes into the supplementary matrix so that it persists into the next
            // gesture; the draw matrix is then recomposed with it.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
        }
        // Without a drawable the unclamped composition is set as it is.
        setImageMatrix(mDrawMatrix);
    }
}
