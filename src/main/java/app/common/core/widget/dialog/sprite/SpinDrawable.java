/*
 * Base drawable for loading animations. It holds one anti-aliased paint and an animator that loops
 * progress from 0 to 1, stores it in fraction and redraws on every frame. Subclasses draw using
 * only fraction and paint. Callers start the loop with startAnimation and halt it with
 * stopAnimation.
 */
package app.common.core.widget.dialog.sprite;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画图形: 颜色 + 循环动画进度（0~1）
 */
public abstract class SpinDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current progress in the 0 to 1 range, written by the animator on each frame.
     */
    public float fraction;
    private int color;
    private ValueAnimator animator;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // Redraws at once so the new color shows even while the animation is stopped.
        invalidateSelf();
    }

    /**
     * 一轮动画的时长（毫秒）
     */
    public long getDuration() {
        return 1400;
    }

    public void startAnimation() {
        // The animator is built once, on the first call. Later calls reuse it, so getDuration is
        // read only that first time.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(getDuration());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidateSelf();
            });
        }
        // Skips start when the animator is already running, which would otherwise reset fraction
        // to 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // cancel leaves fraction at its last value, so the drawing stays frozen in that pose.
            animator.cancel();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
