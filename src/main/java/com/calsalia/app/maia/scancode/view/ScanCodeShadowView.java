/*
 * Draws a dimmed mask over the view with a clear square window for the scan area, a thin border
 * around that window, thicker corner marks and a tip line below it. onSizeChanged works out frame,
 * tipFrame and the text baseline from the screen size and dimension resources. onDraw reuses these
 * each pass, rebuilding the path from frame. Drawing uses a software layer, in which the CLEAR
 * paint erases the mask inside the window.
 */
package com.calsalia.app.maia.scancode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.scancode.R;

public class ScanCodeShadowView extends View {
    public int maskColor = this.getResources().getColor(R.color.maia_scancode_shadow);
    public String tipFrameTxt;
    public int baseLineY;
    public Rect frame = new Rect();
    public Rect tipFrame = new Rect();
    public Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint cornersBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint textPaint = new Paint();
    public Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();


    public ScanCodeShadowView(Context context) {
        super(context);
        init();
    }

    public ScanCodeShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanCodeShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The eraser's CLEAR mode has to erase this view's own pixels, so drawing is kept on a
        // software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        border.setColor(getResources().getColor(R.color.maia_scancode_shadow_border));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(getResources().getDimension(R.dimen.maia_scancode_shadow_border));

        cornersBorder.setColor(getResources().getColor(R.color.maia_scancode_shadow_border));
        cornersBorder.setStyle(Paint.Style.STROKE);
        cornersBorder.setStrokeWidth(getResources().getDimension(R.dimen.maia_scancode_shadow_corners_border));

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.maia_scancode_scan_tip));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // CLEAR sets every pixel it covers to transparent, whatever was drawn beneath.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect frame = this.frame;
        int boxL = frame.left;
        int boxT = frame.top;
        int boxR = frame.right;
        int boxB = frame.bottom;
        // Zero radii make the path a plain rectangle matching frame.
        fillRectRound((float) boxL, (float) boxT, (float) boxR, (float) boxB, 0, 0);
        // The order matters. The mask covers everything, then the border is stroked along the
        // path, then the eraser's default FILL style clears the interior. This also removes the
        // inner half of the border stroke, so only its outer half stays visible.
        canvas.drawColor(maskColor);
        canvas.drawPath(path, border);
        canvas.drawPath(path, eraser);

        // Half the difference between the corner and border stroke widths. For example, with a 6
        // px corner and a 2 px border, padding is 2, so each arm starts 2 px past the frame edge
        // and overlaps the other arm's 6 px stroke at the corner.
        float padding = (getResources().getDimension(R.dimen.maia_scancode_shadow_corners_border) - getResources().getDimension(R.dimen.maia_scancode_shadow_border)) / 2;
        float cornersW = getResources().getDimension(R.dimen.maia_scancode_shadow_corners_border_width);
        // Eight lines, two per corner, each cornersW long, in this order: top-left, top-right,
        // bottom-left, bottom-right. Each pair is a vertical arm, then a horizontal arm.
        canvas.drawLine(boxL, boxT - padding, boxL, boxT - padding + cornersW, cornersBorder);
        canvas.drawLine(boxL - padding, boxT, boxL - padding + cornersW, boxT, cornersBorder);
        canvas.drawLine(boxR, boxT - padding, boxR, boxT - padding + cornersW, cornersBorder);
        canvas.drawLine(boxR + padding - cornersW, boxT, boxR + padding, boxT, cornersBorder);
        canvas.drawLine(boxL, boxB + padding - cornersW, boxL, boxB + padding, cornersBorder);
        canvas.drawLine(boxL - padding, boxB, boxL - padding + cornersW, boxB, cornersBorder);
        canvas.drawLine(boxR, boxB + padding - cornersW, boxR, boxB + padding, cornersBorder);
        canvas.drawLine(boxR + padding - cornersW, boxB, boxR + padding, boxB, cornersBorder);

        // An empty or null tipFrameTxt falls back to the string resource. The text is centered on
        // tipFrame horizontally and drawn at the precomputed baseline.
        canvas.drawText(TextUtils.isEmpty(tipFrameTxt) ? getResources().getString(R.string.maia_scancode_scan_tip) : tipFrameTxt, tipFrame.centerX(), baseLineY, textPaint);

    }

    /**
     * Builds a closed rectangle whose corners are quadratic curves of radii rouX and rouY. x and y
     * are the lengths of the straight edges. For example, left 100, right 400 and rouX 10 give x =
     * 280. With zero radii the curves collapse and the edges span the full rectangle.
     */
    private void fillRectRound(float left, float top, float right, float bottom, float rouX, float rouY) {
        path.reset();
        float x = right - left - rouX * 2;
        float y = bottom - top - rouY * 2;
        path.moveTo(left, top + rouY);
        path.rQuadTo(0, -rouY, rouX, -rouY);
        path.rLineTo(x, 0);
        path.rQuadTo(rouX, 0, rouX, rouY);
        path.rLineTo(0, y);
        path.rQuadTo(0, rouY, -rouX, rouY);
        path.rLineTo(-x, 0);
        path.rQuadTo(-rouX, 0, -rouX, -rouY);
        path.rLineTo(0, -y);
        path.close();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Ignores w and h: the frame depends only on screen size and resources. For example, a
        // 1080-px screen with a 600-px area gives l = 240, and r = 540 + 300 = 840.
        int l = (ScreenUtils.getScreenWidth() - (int) (getResources().getDimension(R.dimen.maia_scancode_scan_code_area))) / 2;
        // Centers the square vertically on the screen, then moves it up by the status bar and
        // title heights. For example, screen 1920, area 600, status bar 60 and title 120 give 660
        // − 60 − 120 = 480.
        int t = (int) ((ScreenUtils.getScreenHeight() - getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2) - ScreenUtils.getStatusBarHeight() - (int) (getResources().getDimension(R.dimen.maia_scancode_title_height));
        int r = ScreenUtils.getScreenWidth() / 2 + (int) (getResources().getDimension(R.dimen.maia_scancode_scan_code_area)) / 2;
        int b = t + (int) (getResources().getDimension(R.dimen.maia_scancode_scan_code_area));
        frame.left = l;
        frame.top = t;
        frame.right = r;
        frame.bottom = b;

        // The tip area sits directly below the frame, with the same width and a resource-defined
        // height.
        tipFrame.left = l;
        tipFrame.top = b;
        tipFrame.right = r;
        tipFrame.bottom = (int) (getResources().getDimension(R.dimen.maia_scancode_tip_area_height) + b);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;//基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//基线到字体下边框的距离
        // fontMetrics.top is negative, so this centers the glyph box on tipFrame's middle. For
        // example, top −30 and bottom 8 put the baseline 11 px below centerY.
        baseLineY = (int) (tipFrame.centerY() - top / 2 - bottom / 2);
    }

    public void setTipFrameTxt(String tipFrameTxt) {
        // Does not invalidate, so the new text appears on the next draw.
        this.tipFrameTxt = tipFrameTxt;
    }
}
