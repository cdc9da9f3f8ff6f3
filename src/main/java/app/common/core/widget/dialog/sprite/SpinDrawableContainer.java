/*
 * Places getChildCount circles in equal slots across the bounds. Each circle is drawn at a radius
 * scaled by getChildScale for the current fraction.
 */
package app.common.core.widget.dialog.sprite;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 由若干个相同的圆点组成的加载动画, 每个圆点按各自的相位缩放
 */
public abstract class SpinDrawableContainer extends SpinDrawable {

    /**
     * 圆点个数
     */
    public abstract int getChildCount();

    /**
     * 第index个圆点在当前进度下的缩放（0~1）
     */
    public abstract float getChildScale(int index, float fraction);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = getChildCount();
        float step = bounds.width() / (float) count;
        // The radius is 80% of half the smaller of slot width and bounds height. For example,
        // 90x20 bounds with 3 children give step 30 and a maximum radius of 8.
        float maxRadius = Math.min(step, bounds.height()) / 2f * 0.8f;
        for (int i = 0; i < count; i++) {
            float cx = bounds.left + step * i + step / 2f;
            canvas.drawCircle(cx, bounds.exactCenterY(), maxRadius * getChildScale(i, fraction), paint);
        }
    }
}
