/*
 * Custom view that draws a circular progress ring with a number in its centre. The constructor
 * reads colours, stroke width, text size and radius from styled attributes, with dp-based
 * fallbacks, and builds four paints. updatePercent, driven by a ValueAnimator, stores the percent
 * and suffix and invalidates. onDraw then paints a full background ring, a gradient arc starting
 * at the top whose sweep follows percent, a dot on the arc's start and the centred label.
 * onMeasure sizes the view to the ring's diameter unless the parent fixes the size.
 */
package com.calsalia.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.common.core.Colors;
import app.common.core.Styleables;
import app.util.CommonUtils2;

public class CirclePercentBar extends View {

    public final Context context;
    public Paint fillPaint;
    public Paint backgroundPaint;
    public Paint arcPaint;
    public Paint textPaint;

    public RectF arcRect;
    public Rect textBounds;

    public final int arcColor;
    public final int arcWidth;
    public final int centerTextColor;
    public final int centerTextSize;
    public final int circleRadius;
    public final int arcStartColor;
    public final int arcEndColor;
    /**
     * Whole percent shown. At 100 or more the label reads 99, the suffix and "+", and the sweep
     * reaches a full ring.
     */
    public int percent = 0;
    public String suffix = "%";

    public CirclePercentBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Each read below falls back to the given default when the layout does not set that
        // attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.CirclePercentBar, defStyleAttr, 0);
        //圆环颜色
        arcColor = ta.getColor(Styleables.CirclePercentBar_arcColor,
                ContextCompat.getColor(context, Colors.color_E64A4A));
        //圆环宽度
        arcWidth = ta.getDimensionPixelSize(Styleables.CirclePercentBar_arcWidth,
                CommonUtils2.dpToPx(context, 20.0F));
        //中心字体颜色
        centerTextColor = ta.getColor(Styleables.CirclePercentBar_centerTextColor,
                ContextCompat.getColor(context, Colors.color_323232));
        //字体大小
        centerTextSize = ta.getDimensionPixelSize(Styleables.CirclePercentBar_centerTextSize,
                CommonUtils2.dpToPx(context, 16.0F));
        //圆环半径
        circleRadius = ta.getDimensionPixelSize(Styleables.CirclePercentBar_circleRadius,
                CommonUtils2.dpToPx(context, 30.0F));
        //圆环渐变色起始颜色
        arcStartColor = ta.getColor(Styleables.CirclePercentBar_arcStartColor,
                ContextCompat.getColor(this.context, Colors.color_FC6E41));
        //圆环渐变色结束颜色
        arcEndColor = ta.getColor(Styleables.CirclePercentBar_arcEndColor,
                ContextCompat.getColor(this.context, Colors.color_E64A4A));
        // Recycled only after every final field has been read; the array must not be used after
        // this.
        ta.recycle();

        // Paints the dot at the top of the ring in the gradient's start colour.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(arcWidth);
        fillPaint.setColor(arcStartColor);

        // Paints the full 360-degree track under the progress arc.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//消除锯齿
        backgroundPaint.setStyle(Paint.Style.STROKE);//描边
        backgroundPaint.setStrokeWidth(arcWidth);//描边宽度
        backgroundPaint.setColor(ContextCompat.getColor(this.context, Colors.color_100000FF));
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        // Its colour is overridden by the sweep gradient shader that onDraw sets on every draw.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//消除锯齿
        arcPaint.setStyle(Paint.Style.STROKE);//描边
        arcPaint.setStrokeWidth(arcWidth);//描边宽度
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(centerTextColor);
        textPaint.setTextSize(centerTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        arcRect = new RectF();
        textBounds = new Rect();
    }

    public void updatePercent(String suffix, ValueAnimator animation) {
        // The animator must yield Integer values, or the cast throws. For example, 37 becomes 370,
        // stays 370 after rounding, and divides back to 37.
        int percent = ((Integer) animation.getAnimatedValue())*10;
        percent = Math.round(percent);
        percent = percent/10;
        this.percent = percent;
        this.suffix = suffix;
        invalidate();
    }

    /**
     * For example, with a radius of 90px the diameter is 180. AT_MOST 150 gives 150, AT_MOST 300
     * gives 180, UNSPECIFIED gives 180, and EXACTLY keeps the parent's size.
     */
    public final int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
        } else {
            switch (mode){
                case MeasureSpec.AT_MOST:
                    size = Math.min(circleRadius * 2, size);
                    break;
                case MeasureSpec.UNSPECIFIED:
                default:
                    size = circleRadius * 2;
                    break;
            }
        }

        return size;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Turning the canvas by -90 degrees makes angle 0 point up, so the arc and the gradient
        // both start at 12 o'clock.
        canvas.rotate(-90f, getWidth() / 2, getHeight() / 2);
        // The rectangle is inset by half the stroke so the stroke stays inside circleRadius. For
        // example, with width 120, radius 60 and stroke 20, it spans 10 to 110.
        arcRect.set(
                (getWidth() / 2 - circleRadius + arcWidth / 2), //left
                (getHeight() / 2 - circleRadius + arcWidth / 2), //top
                (getWidth() / 2 + circleRadius - arcWidth / 2), //right
                (getHeight() / 2 + circleRadius - arcWidth / 2)); //bottom
        canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);
        // Rebuilt on each draw so the gradient centre follows the current width and height.
        arcPaint.setShader(new SweepGradient(getWidth() / 2, getHeight() / 2,
                arcStartColor, arcEndColor));
        // Integer arithmetic: 37 percent gives 37 * 360 / 100 = 133 degrees.
        canvas.drawArc(arcRect, 0, percent * 360 / 100, false, arcPaint);

        // With the canvas back upright, the dot sits at the stroke's centre at the top, with a
        // radius of half the stroke, marking where the arc begins.
        canvas.rotate(90f, getWidth() / 2, getHeight() / 2);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2 - circleRadius + arcWidth / 2, arcWidth / 2, fillPaint);

        String text = "";
        if (percent >= 100) {
            text = 99 + suffix + "+";
        } else {
            text = percent + suffix;
        }
        // The measured bounds centre the label: half its width to the left of centre, and a
        // baseline half its height below centre.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, (getWidth() / 2 - textBounds.width() / 2),
                getHeight() / 2 + textBounds.height() / 2, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The super call's result is replaced by the ring-based size worked out by measureSize.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }
}
