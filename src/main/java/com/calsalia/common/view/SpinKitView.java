/*
 * Indeterminate progress bar animated by a SpinDrawable. The constructor installs a
 * DefaultSpinDrawable coloured -1. The view starts the drawable's animation when attached to a
 * window and stops it when detached. setColor and setIndeterminateDrawable share the color field,
 * so a drawable installed later with colour 0 takes the view's last colour.
 */
package com.calsalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.common.core.Attrs;
import app.common.core.Styles;
import app.common.core.widget.dialog.sprite.SpinDrawable;
import app.common.core.widget.dialog.sprite.SpinDrawableContainer;
import app.common.core.widget.dialog.style.DefaultSpinDrawable;

public class SpinKitView extends ProgressBar {
    public SpinDrawable spinDrawable;
    public int color;

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.SpinKitViewStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, Styles.SpinKitView);

        final SpinDrawableContainer drawable = new DefaultSpinDrawable();
        drawable.setColor(-1);
        setIndeterminateDrawable(drawable);

        setIndeterminate(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // spinDrawable is only assigned through setIndeterminateDrawable, so it may still be null
        // here.
        if (spinDrawable != null) {
            spinDrawable.startAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinDrawable != null) {
            spinDrawable.stopAnimation();
        }
    }

    /**
     * Returns the tracked SpinDrawable rather than the framework's Drawable.
     */
    @Override
    public SpinDrawable getIndeterminateDrawable() {
        return spinDrawable;
    }

    public void setColor(int color) {
        this.color = color;
        if (spinDrawable != null) {
            spinDrawable.setColor(color);
        }
        invalidate();
    }

    public void setIndeterminateDrawable(SpinDrawable drawable) {
        super.setIndeterminateDrawable(drawable);

        spinDrawable = drawable;

        // a drawable without its own color takes the view's color
        if (spinDrawable.getColor() == 0) {
            spinDrawable.setColor(color);
        }

        // Replays a size change with the current width and height, so size-dependent setup runs
        // for the new drawable without waiting for a real resize.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
}
