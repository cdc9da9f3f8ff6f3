/*
 * Draws a circular progress indicator: a full background ring, an arc running clockwise from the
 * top in proportion to mProgress, and the percentage text in the centre. The one- and two-argument
 * constructors read colours, stroke width and text size from CircleProgressBar attributes, with
 * defaults, and then build the paint. setProgress stores the value and invalidates, so onDraw
 * recomputes the radius from the measured size and repaints all three parts with the one shared
 * Paint, changing its style and colour between them.
 */
package com.calsalia.app.maia.webkit.view.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.IntRange;

import com.calsalia.app.maia.webkit.R;

/**
 * @ClassName: ProgressView
 * @Description: 弧形进度View.
 */
@SuppressLint("DrawAllocation")
public class ProgressView extends View {

    /**
     * 进度条宽度
     */
    public float mStrokeWidth;
    /**
     * 进度View的半径
     */
    public float mRadius;
    /**
     * 进度条背景色
     */
    public int mBackgroundColor;
    /**
     * 进度条颜色
     */
    public int mProgressColor;
    /**
     * 画笔
     */
    public Paint mPaint;
    /**
     * 当前进度
     */
    public int mProgress;
    /**
     * 进度文字大小
     */
    public float mTextSize;
    /**
     * 进度文字颜色
     */
    public int mTextColor;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // With null attributes, as in the one-argument constructor, every value falls back to its
        // default, and the dp defaults are converted to pixels first.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        mBackgroundColor = mTypedArray.getColor(R.styleable.CircleProgressBar_backgroundColor, Color.WHITE); //背景颜色 默认白色
        mProgressColor = mTypedArray.getColor(R.styleable.CircleProgressBar_progressColor, Color.BLUE); //进度条颜色 默认蓝色
        mStrokeWidth = mTypedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, dpToPx(3f));// 进度条宽度 默认3dp
        mTextSize = mTypedArray.getDimension(R.styleable.CircleProgressBar_textSize, dpToPx(13f));// 进度文字大小 默认13dp
        mTextColor = mTypedArray.getColor(R.styleable.CircleProgressBar_textColor, Color.WHITE); //文字颜色 默认白色
        mTypedArray.recycle();
        setPaint();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * DP转PX
     */
    private float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * 初始化画笔
     */
    private void setPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setDither(true); // 防抖动
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 设置实心点，其他实心样式：Paint.Cap.BUTT；SQUARE
    }

    /**
     * Progress 42 gives "42%".
     */
    public String getText(){
        return mProgress+"%";
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画进度条背景
        mPaint.setStyle(Paint.Style.STROKE); //空心
        mPaint.setStyle(Paint.Style.STROKE); //空心
        mPaint.setColor(mBackgroundColor); // 设置进度条背景颜色
        mPaint.setStrokeWidth(mStrokeWidth);
        // 计算半径( 取宽、高小的那一个来计算)
        mRadius = (Math.min(getMeasuredWidth(), getMeasuredHeight()) >> 1) - mStrokeWidth / 2;
        // 画背景圆
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, mRadius, mPaint);

        // 画进度条
        mPaint.setColor(mProgressColor);
        // Square bounds of side 2r, centred on the view; with r = 47 and stroke 6 in a 100 px
        // square view this is (3, 3) to (97, 97).
        RectF rectF = new RectF(getMeasuredWidth() / 2f - mRadius, getMeasuredHeight() / 2f - mRadius, getMeasuredWidth() / 2f + mRadius, getMeasuredHeight() / 2f + mRadius);
        // 画圆弧
        canvas.drawArc(rectF, -90f, mProgress * 360 / 100, false, mPaint);

        //画文字
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);

        //设置文字的bounds
        Rect mTextBounds = new Rect();
        // The text is measured on every draw to centre it: x is the centre minus half the text
        // width, and the baseline is the centre plus half the text height, for example 40 + 10 =
        // 50 for a view 80 px high with text 20 px high.
        mPaint.getTextBounds(getText(), 0, getText().length(), mTextBounds);

        //TextBounds的高、宽
        int mTextWidth = mTextBounds.width();
        int mTextHeight = mTextBounds.height();

        //绘制文字
        canvas.drawText(getText(),getMeasuredWidth() / 2f - mTextWidth / 2f, mTextHeight / 2f+getMeasuredHeight() / 2f, mPaint);
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        // The IntRange annotation is checked only by tools; any int is stored and drawn as given.
        this.mProgress = progress;
        invalidate(); //重绘
    }

}
