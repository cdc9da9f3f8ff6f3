/*
 * Draws a horizontal line under items of a vertical RecyclerView. getItemOffsets reserves the
 * line's height below each item that has one, and onDraw paints a rectangle into that space.
 * hasDivider applies the same rule in both steps, so the reserved space and the drawn lines match.
 * The Builder turns colour and thickness resources into values.
 */
package common.lib.core.utils.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 纵向列表的分隔线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final boolean showLastDivider;
    private final int marginLeft;
    private final int marginRight;

    public ListDividerDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        showLastDivider = builder.showLastDivider;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Skips views without an adapter position. With 10 items, positions 0 to 8 get a line and
        // 9 only when showLastDivider is set; with no adapter, every positioned view gets one.
        return position != RecyclerView.NO_POSITION
                && (showLastDivider || adapter == null || position < adapter.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Starts below the bottom margin, where the reserved offset begins.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                // Spans the parent's width minus its padding and the configured insets.
                c.drawRect(parent.getPaddingLeft() + marginLeft, top, parent.getWidth() - parent.getPaddingRight() - marginRight, top + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays 0, fully transparent, when color is never called.
         */
        private int color;
        /**
         * The thickness is 1px until size is given a dimension resource.
         */
        private int size = 1;
        private int marginLeft;
        private int marginRight;
        public boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(@ColorRes int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder size(@DimenRes int sizeRes) {
            // getDimensionPixelSize rounds the dimension to whole pixels and keeps any nonzero
            // size at least 1px.
            size = context.getResources().getDimensionPixelSize(sizeRes);
            return this;
        }

        /** Insets of the line from the left and right edges, in px. */
        public Builder margin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }
    }
}
