/*
 * Draws, over the whole screen, either a result bitmap or a label plus a scan line that moves down
 * 7 px per frame and restarts near the top. While no result is set, onDraw schedules itself again
 * after 5 ms, so the animation runs until drawResultBitmap stops it and drawViewfinder restarts
 * it. The line's position lives in static fields shared by every instance. The scan-line image is
 * decoded once and scaled to the frame width.
 */
package com.calsalia.app.maia.scancode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.scancode.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * This view is overlaid on top of the camera preview. It draws the label text, the laser scanner
 * animation and the result bitmap.
 */
@SuppressLint("DrawAllocation")
@NBSInstrumented
public final class ViewfinderView extends View {

    /**
     * Full alpha, used before drawing so the result bitmap is not faded.
     */
    public static final int OPAQUE = 0xFF;

    /**
     * 扫描线每次移动的像素点
     */
    public static final int SCANNER_LINE_MOVE_DISTANCE = 7;

    public final Paint paint;
    public Bitmap resultBitmap;
    public int maskColor;
    public int resultColor;
    public int resultPointColor;

    /**
     * 扫描框下的 TIPS 提示字符串
     */
    public String labelText;

    /**
     * 扫描框下的 TIPS 提示字体大小
     */
    public int labelTextSize;

    /**
     * 扫描框下的 TIPS 提示字体颜色
     */
    public int labelTextColor;

    /**
     * 扫描线图片
     */
    public Bitmap scannerBitmap;

    /**
     * Laser 扫描线每次刷新界面，其通过 Y 坐标刷新
     */
    public static int scannerStart = 0;
    /**
     * Static, so all instances and later views share one position. A value of 0 marks them as
     * unset for onDraw.
     */
    public static int scannerEnd = 0;


    /**
     * 每帧间隔刷新的时间(ms)
     */
    public static final long ANIMATION_DELAY = 5L;

    /**
     * 屏幕高度
     */
    public int screenHeight;

    /**
     * 屏幕宽度
     */
    public int screenWidth;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        /*自定义属性*/
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);
        // Each value falls back to its default when the attribute is absent from the layout.
        resultPointColor = typedArray.getColor(R.styleable.ViewfinderView_maia_scancode_dkResultPointColor, 0xC0FFFF00);
        maskColor = typedArray.getColor(R.styleable.ViewfinderView_maia_scancode_dkMaskColor, 0x60000000);
        resultColor = typedArray.getColor(R.styleable.ViewfinderView_maia_scancode_dkResultColor, 0xB0000000);
        labelTextColor = typedArray.getColor(R.styleable.ViewfinderView_maia_scancode_dkLabelTextColor, 0x90FFFFFF);
        labelText = typedArray.getString(R.styleable.ViewfinderView_maia_scancode_dkLabelText);
        // The 24 default is in pixels, since getDimensionPixelSize returns its default unchanged.
        labelTextSize = typedArray.getDimensionPixelSize(R.styleable.ViewfinderView_maia_scancode_dkLabelTextSize, 24);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿效果，使画面更加平滑
        // Screen size is read once, here. onDraw builds the frame from these values.
        screenHeight = ScreenUtils.getScreenHeightPixels(context);
        screenWidth = ScreenUtils.getScreenWidthPixels(getContext());
    }

    private void drawLaserScanner(Canvas canvas, Rect frame) {
        Bitmap bitmap = getScannerBitmap(frame);
        int scannerBitmapHeight = bitmap.getHeight();

        // The line is drawn with its bottom at scannerStart until it passes scannerEnd plus its
        // height, then reset without drawing for that frame. For example, a screen height of 2000
        // and a 20 px line give a start of 400 and a restart after passing 1620.
        if (scannerStart <= scannerEnd + scannerBitmapHeight) {
            // 更新绘制每一帧的时候，扫描线Y坐标的位置
            canvas.drawBitmap(getScannerBitmap(frame), 0, scannerStart - scannerBitmapHeight, paint);
            scannerStart += SCANNER_LINE_MOVE_DISTANCE;
        } else {
            scannerStart = frame.top + screenHeight/5;
        }
    }

    /**
     * Draws the label centered over the frame, 150 dp above its bottom.
     */
    private void drawTextInfo(Canvas canvas, Rect frame) {
        if (TextUtils.isEmpty(labelText)) {
            return;
        }

        // 自动处理超长字符串
        if (null != labelText && labelText.length() > 0 && paint.measureText(labelText) > screenWidth) {
            int subIndex = 1;
            try {
                subIndex = paint.breakText(labelText, 0
                        , labelText.length(), true, screenWidth, null);
                labelText = labelText.substring(0, subIndex - 1) + "...";
            } catch (Exception e) {
                // If breakText returns 0, substring(0, -1) throws, and the text is only logged and
                // left uncut.
                LogUtils.d("截取前长度：labelText.length|" + labelText.length() + "subIndex.length|" + subIndex + "");
            }
        }
        paint.setColor(labelTextColor);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(labelText, frame.left + frame.width() / 2, frame.bottom - ScreenUtils.dpToPxInt(150.0F), paint);
    }

    /**
     * 获取 scannerBitmap 资源并且缩放至和扫描框等比例
     *
     * @param frame 扫描框
     * @return bitmap
     */
    private Bitmap getScannerBitmap(Rect frame) {
        // Decoded and scaled only once. Later frame sizes reuse the cached bitmap.
        if (null == scannerBitmap) {
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_scan_code_scan);
            // Stretches the width to the frame while keeping the original height.
            scannerBitmap = zoomImg(bitmap, frame.right - frame.left, bitmap.getHeight());
        }
        return scannerBitmap;
    }

    /**
     * 利用矩阵缩放 bitmap
     *
     * @param bitmap       待缩放的 bitmap
     * @param desired_Width 缩放后 bitmap 宽度
     * @param desired_Height 缩放后 bitmap 高度
     * @return bitmap
     */
    private Bitmap zoomImg(Bitmap bitmap, int desired_Width, int desired_Height) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 缩放率
        float scaleWidth = ((float) desired_Width) / width;
        float scaleHeight = ((float) desired_Height) / height;
        Matrix matrix = new Matrix();
        // 矩阵根据缩放宽高进行缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true filters the scaled pixels for a smoother result.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public void drawResultBitmap(Bitmap barcode) {
        // Setting a result ends the animation, because onDraw posts no further frame when
        // resultBitmap is set.
        resultBitmap = barcode;
        invalidate();
    }

    public void drawViewfinder() {
        // Clearing the result lets onDraw resume the scan animation loop.
        resultBitmap = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 扫描框
        Rect frame = new Rect(0, 0, screenWidth, screenHeight);

        // Runs on the first draw, or whenever either static is still 0, placing both one fifth of
        // the screen height in from each edge.
        if (0 == scannerStart || 0 == scannerEnd) {
            scannerStart = frame.top + screenHeight / 5;
            scannerEnd = frame.bottom - screenHeight / 5;
        }

        // 绘制结果
        if (resultBitmap != null) {
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            // 绘制文字信息
            drawTextInfo(canvas, frame);
            // 绘制 Laser 扫描线
            drawLaserScanner(canvas, frame);

            paint.setAlpha(OPAQUE);
            paint.setColor(resultPointColor);

            // Request another update at the animation interval.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public void setLabelText(String text) {
        // Replaces any text shortened earlier. The new text is measured again on the next draw.
        labelText = text;
        invalidate();
    }


}
