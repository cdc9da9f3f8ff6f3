/*
 * Builds a bottom-sheet dialog in code: an optional title, a horizontally scrolling row of
 * business buttons, a second row of system buttons, and a cancel bar. Builder collects the title,
 * the two button lists and their click listeners, and build lays out the views and wraps a
 * LongForDialog in a FloatWindowBottomDialog. The click handlers read the Builder's dialog field
 * when they run, so they work only once build has assigned it. Clicking any item dismisses the
 * dialog first and then calls the listener for its row with the item's index and bean.
 */
package com.calsalia.app.maia.webkit.floatwindow.bottom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.entity.WebBottomButtonBean;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.util.WebViewUtils;
import com.calsalia.app.maia.webkit.view.dialog.LongForDialog;
import com.calsalia.app.maia.webkit.view.dialog.holder.OnItemClickListener;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;

import java.util.List;

/**
 * 浮窗模式下的底部弹框：标题、业务按钮一行、平台(系统)按钮一行、取消
 */
public class FloatWindowBottomDialog {

    /**
     * Every show and dismiss call is delegated to this LongForDialog.
     */
    public LongForDialog mDialog;

    public FloatWindowBottomDialog(LongForDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        public Context context;
        public String title;
        public List<WebBottomButtonBean> businessList;
        public List<WebBottomButtonBean> systemList;
        public OnItemClickListener<WebBottomButtonBean> onBusinessItemClickListener;
        public OnItemClickListener<WebBottomButtonBean> onSystemItemClickListener;
        /**
         * Assigned at the end of build; the item and cancel click handlers dismiss whatever dialog
         * this field holds when they are clicked.
         */
        public FloatWindowBottomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBusinessList(List<WebBottomButtonBean> businessList) {
            this.businessList = businessList;
            return this;
        }

        public Builder setSystemList(List<WebBottomButtonBean> systemList) {
            this.systemList = systemList;
            return this;
        }

        public Builder setOnBusinessItemClickListener(OnItemClickListener<WebBottomButtonBean> listener) {
            this.onBusinessItemClickListener = listener;
            return this;
        }

        public Builder setOnSystemItemClickListener(OnItemClickListener<WebBottomButtonBean> listener) {
            this.onSystemItemClickListener = listener;
            return this;
        }

        /**
         * Shared factory for the title, item and cancel labels: centered text sized in sp.
         */
        private TextView newText(String text, int sizeSp, int color) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER);
            return view;
        }

        /**
         * Adds nothing when the list is null or empty, so the dialog can show one row, two rows or
         * none.
         */
        private void addRow(LinearLayout content, List<WebBottomButtonBean> list, OnItemClickListener<WebBottomButtonBean> listener) {
            if (list == null || list.isEmpty()) {
                return;
            }
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, ScreenUtils.dpToPxInt(12), 0, ScreenUtils.dpToPxInt(12));
            for (int i = 0; i < list.size(); i++) {
                // pos is the index within this row's own list, so each row numbers its items from
                // 0.
                final int pos = i;
                final WebBottomButtonBean bean = list.get(i);
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView icon = new ImageView(context);
                // Items without an icon URL keep an empty 48dp square with a white background.
                if (!TextUtils.isEmpty(bean.icon)) {
                    WebViewUtils.loadImage(context, icon, bean.icon);
                }
                icon.setBackgroundColor(Color.WHITE);
                item.addView(icon, new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(48), ScreenUtils.dpToPxInt(48)));
                item.addView(newText(bean.title, 11, 0xFF666666));
                // Dismisses before calling the listener, so the dialog is closed even when the
                // listener is null or throws.
                item.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(pos, bean);
                    }
                });
                // Each item has a fixed width of 72dp; a longer row scrolls sideways inside the
                // HorizontalScrollView added below.
                row.addView(item, new LinearLayout.LayoutParams(ScreenUtils.dpToPxInt(72), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(row);
            content.addView(scrollView);
        }

        /**
         * Child order fixes the layout from top to bottom: title, business row, system row,
         * cancel.
         */
        public FloatWindowBottomDialog build() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(0xFFF2F2F2);
            // An empty or null title adds no title view and no top padding.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = newText(title, 13, 0xFF969696);
                titleView.setPadding(0, ScreenUtils.dpToPxInt(12), 0, 0);
                content.addView(titleView);
            }
            addRow(content, businessList, onBusinessItemClickListener);
            addRow(content, systemList, onSystemItemClickListener);
            TextView cancel = newText("取消", 16, Color.BLACK);
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setOnClickListener(v -> dialog.dismiss());
            content.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(52)));
            // Assigning the field here is what makes the click lambdas created above able to
            // dismiss the dialog.
            dialog = new FloatWindowBottomDialog(LongForDialog.newDialog(context)
                    .setGravity(Gravity.BOTTOM)
                    .setCancelable(true)
                    .setContentHolder(new ViewHolder(content))
                    .create());
            return dialog;
        }
    }
}
