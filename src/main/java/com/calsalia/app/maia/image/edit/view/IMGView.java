/*
 * Editing canvas that fits the bitmap centred in the view and stores doodle strokes, mosaic
 * strokes and the clip rectangle in image pixel coordinates, mapping touches back through the
 * inverse matrix. mStrokes and mStrokeIsMosaic are parallel lists that are always added to and
 * removed from together. Text stickers are child views: showing one dismisses the others, and
 * changing mode or pressing the canvas in NONE mode deselects them all. saveBitmap redraws the
 * strokes and stickers onto a full-resolution copy and cuts out the clip rectangle.
 */
package com.calsalia.app.maia.image.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalia.app.maia.image.edit.core.sticker.IMGSticker;
import com.calsalia.app.maia.image.edit.core.sticker.IMGStickerPortrait;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑画布：涂鸦、马赛克、裁剪框与文字贴片，坐标统一记录在原图坐标系
 */
public class IMGView extends FrameLayout implements IMGStickerPortrait.Callback {

    public enum Mode {NONE, DOODLE, MOSAIC, CLIP}

    public Bitmap mImage;
    public Bitmap mMosaicImage;
    public Mode mMode = Mode.NONE;
    /** 原图坐标 → View坐标 */
    public final Matrix mMatrix = new Matrix();
    /**
     * Inverse of mMatrix, mapping view points back to image pixels.
     */
    public final Matrix mInverse = new Matrix();
    /**
     * Image bounds in view coordinates after fitting; also given to stickers as their max frame.
     */
    public final RectF mImageFrame = new RectF();
    /** 裁剪区域（原图坐标） */
    public final RectF mClipRect = new RectF();
    /**
     * Paths in image coordinates; entry i pairs with mStrokeIsMosaic entry i to choose its paint.
     */
    public final List<Path> mStrokes = new ArrayList<>();
    public final List<Boolean> mStrokeIsMosaic = new ArrayList<>();
    public Path mCurrentPath;
    /**
     * Edge being dragged in clip mode, 0 to 3, or -1 when none is.
     */
    public int mClipEdge = -1;
    public float mLastX, mLastY;
    public Paint mDoodlePaint;
    public Paint mMosaicPaint;
    public Paint mShadePaint;
    public Paint mFramePaint;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mDoodlePaint = newStrokePaint(Color.RED);
        mMosaicPaint = newStrokePaint(Color.BLACK);
        mShadePaint = new Paint();
        mShadePaint.setColor(0xAA000000);
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(dp(2));
    }

    private Paint newStrokePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap;
        // 马赛克底图：缩小后不加过滤放大
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 32), Math.max(1, bitmap.getHeight() / 32), false);
        mMosaicImage = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
        // The shader samples the blocky copy at the same image coordinates the strokes use, so a
        // mosaic stroke shows the pixelated picture under its path; CLAMP repeats edge pixels
        // outside the bitmap.
        mMosaicPaint.setShader(new BitmapShader(mMosaicImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A new image resets the clip to the whole image and drops all strokes.
        mClipRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mStrokes.clear();
        mStrokeIsMosaic.clear();
        updateMatrix();
    }

    public void setMode(Mode mode) {
        mMode = mode;
        // Every mode change deselects all stickers.
        dismissStickers();
        invalidate();
    }

    public Mode getMode() {
        return mMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        // Before layout the width is 0; onSizeChanged calls this again once the size is known.
        if (mImage == null || getWidth() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio; e.g. a 2000x1000 image in a 1000x1000 view gets scale 0.5
        // and spans y 250 to 750.
        mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
        mImageFrame.set(0, 0, mImage.getWidth(), mImage.getHeight());
        mMatrix.mapRect(mImageFrame);
        // Paths are drawn in image pixels under the matrix, so widths are divided by the fit scale
        // to appear 4dp and 20dp on screen; with scale 0.5 and density 2 a doodle is 16 image
        // pixels wide. Earlier strokes share these paints, so they are redrawn at the new width
        // too.
        float scale = mImageFrame.width() / mImage.getWidth();
        mDoodlePaint.setStrokeWidth(dp(4) / scale);
        mMosaicPaint.setStrokeWidth(dp(20) / scale);
        // Each sticker gets its own copy of the new image frame as its max frame.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IMGSticker) {
                ((IMGSticker) getChildAt(i)).setMaxFrame(new RectF(mImageFrame));
            }
        }
        invalidate();
    }

    /** 原图坐标下绘制所有笔迹 */
    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < mStrokes.size(); i++) {
            canvas.drawPath(mStrokes.get(i), mStrokeIsMosaic.get(i) ? mMosaicPaint : mDoodlePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        canvas.save();
        // After concat, the bitmap and strokes are drawn in image pixels.
        canvas.concat(mMatrix);
        canvas.drawBitmap(mImage, 0, 0, null);
        drawStrokes(canvas);
        canvas.restore();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shade is drawn after the children so it also darkens the parts of stickers outside
        // the clip.
        super.dispatchDraw(canvas);
        if (mImage == null) {
            return;
        }
        // 裁剪框外区域变暗
        RectF clip = new RectF(mClipRect);
        mMatrix.mapRect(clip);
        canvas.save();
        // DIFFERENCE leaves only the area outside the mapped clip, so the shade covers the image
        // frame minus the clip region.
        canvas.clipRect(clip, Region.Op.DIFFERENCE);
        canvas.drawRect(mImageFrame, mShadePaint);
        canvas.restore();
        // The white frame appears only in clip mode, while the shade shows in every mode once the
        // clip is smaller than the image.
        if (mMode == Mode.CLIP) {
            canvas.drawRect(clip, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return false;
        }
        float[] pt = {event.getX(), event.getY()};
        // Mapping to image pixels keeps stored strokes and clip edges independent of the view's
        // size.
        mInverse.mapPoints(pt);
        switch (mMode) {
            case DOODLE:
            case MOSAIC:
                onPathTouch(event, pt[0], pt[1]);
                return true;
            case CLIP:
                onClipTouch(event, pt[0], pt[1]);
                return true;
            default:
                // In NONE mode a down press deselects stickers and returns false, so the event is
                // not consumed here.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismissStickers();
                }
                return false;
        }
    }

    private void onPathTouch(MotionEvent event, float x, float y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new path, added to both lists together so they stay the same
                // length.
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                mStrokes.add(mCurrentPath);
                // The mosaic flag is stored per stroke, so a later mode change does not alter
                // earlier strokes.
                mStrokeIsMosaic.add(mMode == Mode.MOSAIC);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null) {
                    mCurrentPath.lineTo(x, y);
                }
                break;
            default:
                // Up, cancel and any other action end the stroke, so later moves are ignored until
                // the next down.
                mCurrentPath = null;
                break;
        }
        invalidate();
    }

    /** 拖动离触点最近的裁剪边（0左 1上 2右 3下） */
    private void onClipTouch(MotionEvent event, float x, float y) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each distance is measured along one axis only; e.g. a touch at (50, 400) in a
                // 0..1000 by 0..800 clip gives d = {50, 400, 950, 400} and picks edge 0, the left
                // one. On a tie the lower index wins because of the strict comparison.
                float[] d = {Math.abs(x - mClipRect.left), Math.abs(y - mClipRect.top), Math.abs(x - mClipRect.right), Math.abs(y - mClipRect.bottom)};
                mClipEdge = 0;
                for (int i = 1; i < 4; i++) {
                    if (d[i] < d[mClipEdge]) {
                        mClipEdge = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The minimum clip size is a tenth of the image width on both axes: each edge
                // stays inside the image and at least that far from the opposite edge. E.g. with
                // width 1000, left can move at most to right - 100.
                float min = mImage.getWidth() / 10f;
                if (mClipEdge == 0) {
                    mClipRect.left = Math.max(0, Math.min(x, mClipRect.right - min));
                } else if (mClipEdge == 1) {
                    mClipRect.top = Math.max(0, Math.min(y, mClipRect.bottom - min));
                } else if (mClipEdge == 2) {
                    mClipRect.right = Math.min(mImage.getWidth(), Math.max(x, mClipRect.left + min));
                } else if (mClipEdge == 3) {
                    mClipRect.bottom = Math.min(mImage.getHeight(), Math.max(y, mClipRect.top + min));
                }
                invalidate();
                break;
            default:
                // Ends the drag so later moves change no edge.
                mClipEdge = -1;
                break;
        }
    }

    /**
     * Removes the newest stroke from both lists; text stickers are not affected.
     */
    public void undo() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            mStrokeIsMosaic.remove(mStrokeIsMosaic.size() - 1);
            invalidate();
        }
    }

    public void addTextSticker(CharSequence text) {
        IMGTextStickerView stickerView = new IMGTextStickerView(getContext());
        stickerView.setText(text);
        // The sticker starts with the current image frame as its max frame and this view as its
        // callback.
        stickerView.setMaxFrame(new RectF(mImageFrame));
        stickerView.registerCallback(this);
        addView(stickerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        stickerView.show();
    }

    public void dismissStickers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IMGSticker) {
                ((IMGSticker) getChildAt(i)).dismiss();
            }
        }
    }

    /**
     * 合成编辑结果（原图分辨率），并按裁剪框裁剪
     */
    public Bitmap saveBitmap() {
        // Stickers are deselected first so their dashed borders are not drawn into the output.
        dismissStickers();
        // A mutable ARGB_8888 copy at the original resolution, so the shown bitmap stays
        // unchanged.
        Bitmap result = mImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        drawStrokes(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.save();
            // Children are laid out in view coordinates, so mInverse maps them back to image
            // pixels, and the child's own matrix adds its scale and other transforms.
            canvas.concat(mInverse);
            canvas.translate(child.getLeft(), child.getTop());
            canvas.concat(child.getMatrix());
            child.draw(canvas);
            canvas.restore();
        }
        // Clip values are cut to ints; e.g. a clip from 10.7 to 500.9 starts at 10 and is 490
        // wide.
        return Bitmap.createBitmap(result, (int) mClipRect.left, (int) mClipRect.top,
                (int) mClipRect.width(), (int) mClipRect.height());
    }

    @Override
    public <V extends View & IMGSticker> void onDismiss(V stickerView) {
    }

    @Override
    public <V extends View & IMGSticker> void onShowing(V stickerView) {
        // 同一时间只选中一个贴片
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stickerView && child instanceof IMGSticker) {
                ((IMGSticker) child).dismiss();
            }
        }
    }

    @Override
    public <V extends View & IMGSticker> boolean onRemove(V stickerView) {
        // Removing the view is all that is done here, and true reports the removal as handled.
        removeView(stickerView);
        return true;
    }
}
