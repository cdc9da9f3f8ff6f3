/*
 * Builds a bottom-anchored selection dialog entirely in code from a Builder: an optional grey
 * title row, then one row per item string. Tapping an item passes its text and index to the
 * listener and closes the dialog; the title row has no click handler, and null items leave only
 * the title.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import widget.select.callback.OnItemClickListener2;

/**
 * 底部选择对话框：标题（当前选中项）+ 选项列表，点击选项回调后关闭
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        // Row heights use density to turn 50dp into pixels, e.g. 50 × 3.0 = 150 px on a density-3
        // screen.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            TextView title = item(context, builder.title, density);
            title.setTextColor(Color.parseColor("#ADADAD"));
            root.addView(title);
        }
        if (builder.items != null) {
            for (int i = 0; i < builder.items.size(); i++) {
                // Copied into finals for the lambda; position is the zero-based index in items,
                // counted without the title row.
                final int position = i;
                final String text = builder.items.get(i);
                TextView view = item(context, text, density);
                view.setOnClickListener(v -> {
                    if (builder.listener != null) {
                        builder.listener.onItemClick(text, position);
                    }
                    // Dismisses after every item tap, even when no listener is set.
                    dismiss();
                });
                root.addView(view);
            }
        }
        setContentView(root);
        setCanceledOnTouchOutside(true);
        // Bottom gravity, a transparent window background and a full-width, content-height layout
        // put the white list flush at the screen's bottom edge; getWindow can return null, hence
        // the check.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView item(Context context, CharSequence text, float density) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#323232"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        return view;
    }

    public static class Builder {
        public final Context context;
        public List<String> items;
        public String title;
        public OnItemClickListener2 listener;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
