/*
 * Builds a 48dp-tall bar from three TextViews in a FrameLayout: a back-arrow view at the start, a
 * centred title and a text view at the end. Each view forwards its clicks to the single
 * OnTitleBarListener when one is set, and the getters expose the views for further styling.
 */
package com.calsalia.library.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回、中间标题、右侧文字
 */
public class TitleBar extends FrameLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(12);
        leftView = newText(context, Gravity.CENTER_VERTICAL | Gravity.START, padding);
        // Puts the AppCompat back arrow drawable to the left of the text.
        leftView.setCompoundDrawablesWithIntrinsicBounds(androidx.appcompat.R.drawable.abc_ic_ab_back_material, 0, 0, 0);
        titleView = newText(context, Gravity.CENTER, 0);
        // Replaces the 15sp that newText set.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rightView = newText(context, Gravity.CENTER_VERTICAL | Gravity.END, padding);
        setMinimumHeight(dp(48));
        // listener is read at click time, so setOnTitleBarListener takes effect immediately, and
        // null turns clicks off.
        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    private TextView newText(Context context, int gravity, int padding) {
        TextView view = new TextView(context);
        // Text is always vertically centred inside each view; the gravity argument only places the
        // view within the bar.
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, 0, padding, 0);
        view.setTextColor(Color.parseColor("#323232"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), gravity));
        return view;
    }

    private int dp(int value) {
        // Rounds dp to px: 12dp at density 2.625 gives 31.5, plus 0.5 makes 32.0, truncated to 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }
}
