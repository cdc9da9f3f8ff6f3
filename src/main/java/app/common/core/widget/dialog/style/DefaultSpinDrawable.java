/*
 * Three dots, each one 0.16 of a cycle behind the one before it.
 */
package app.common.core.widget.dialog.style;

import app.common.core.widget.dialog.sprite.SpinDrawableContainer;

/**
 * 三个依次跳动的圆点
 */
public class DefaultSpinDrawable extends SpinDrawableContainer {

    @Override
    public int getChildCount() {
        return 3;
    }

    @Override
    public float getChildScale(int index, float fraction) {
        // Adding 1 keeps the phase non-negative. For example, fraction 0.1 at index 2 gives phase
        // 0.78, which is in the shrinking range, so the scale is 0.05.
        float phase = (fraction + 1f - index * 0.16f) % 1f;
        // 0~0.4 放大, 0.4~0.8 缩小, 其余时间保持最小
        if (phase < 0.4f) return phase / 0.4f;
        if (phase < 0.8f) return (0.8f - phase) / 0.4f;
        return 0f;
    }
}
