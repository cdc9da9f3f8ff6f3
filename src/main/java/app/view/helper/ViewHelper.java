/*
 * Abstract base with one nested holder, ViewConfig, that pairs a view with its text, click
 * listener and background. Both ViewConfig methods do nothing when view is null.
 */
package app.view.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.calsalia.app.maia.core.util.ViewUtils;

public abstract class ViewHelper {

    public static class ViewConfig {
        public String text;
        public View view;
        public View.OnClickListener clickListener;
        public Drawable background;

        public void applyBackground() {
            if (view != null) {
                ViewUtils.setBackground(view, background);
            }
        }

        public void setVisible(boolean visible) {
            if (view != null) {
                // Hiding uses GONE, not INVISIBLE, so the view also gives up its layout space.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
