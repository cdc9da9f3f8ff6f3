/*
 * Builds a bottom sheet of stacked rows in a vertical LinearLayout: an optional grey prompt line,
 * one tappable row per string in a JSON array, and a separate cancel row. The builder collects
 * text, color and listeners. create then hands the layout to LongForDialog, which attaches click
 * handling to each row that carries an id or the item tag. ActionSheet itself only forwards show
 * and dismiss to that dialog.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.webkit.R;
import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnCancelListener;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;

import org.json.JSONArray;

/**
 * 底部操作菜单：每个选项的 R.id.maia_webkit_item_tag 为其下标，"取消"没有该tag
 */
public class ActionSheet {

    public LongForDialog mDialog;

    public ActionSheet(LongForDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Goes through LongForDialog.dismiss, which does nothing when the dialog is not showing.
     */
    public void dismissImmediately() {
        mDialog.dismiss();
    }

    public static class ActionSheetBuilder {
        public Context context;
        public JSONArray items;
        /**
         * Color string for option text, parsed by Utils.getColor; null or unparsable input falls
         * back to black.
         */
        public String color;
        public String alertText;
        public OnClickListener onClickListener;
        public OnCancelListener onCancelListener;

        public ActionSheetBuilder(Context context) {
            this.context = context;
        }

        public ActionSheetBuilder setItems(JSONArray items) {
            this.items = items;
            return this;
        }

        public ActionSheetBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public ActionSheetBuilder setAlertText(String alertText) {
            this.alertText = alertText;
            return this;
        }

        public ActionSheetBuilder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public ActionSheetBuilder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        /**
         * Every row is white, centered, match-parent wide and 52dp tall; callers set margins
         * afterwards on these LayoutParams.
         */
        private TextView newItem(String text, int color, int sizeSp) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.WHITE);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPxInt(52)));
            return view;
        }

        public ActionSheet create() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // The grey background shows through the row margins, so the 1px top margins read as
            // divider lines and the 8dp cancel margin reads as a gap.
            content.setBackgroundColor(0xFFF2F2F2);
            if (!TextUtils.isEmpty(alertText)) {
                // The prompt row gets neither an id nor the item tag, so LongForDialog leaves it
                // without a click handler.
                content.addView(newItem(alertText, 0xFF969696, 13));
            }
            int itemColor = Utils.getColor(color);
            // Null items gives zero rows, leaving only the prompt and the cancel row.
            int count = items == null ? 0 : items.length();
            for (int i = 0; i < count; i++) {
                TextView item = newItem(items.optString(i), itemColor == Integer.MAX_VALUE ? Color.BLACK : itemColor, 17);
                // The index tag lets a click listener map a tapped row back to its array position;
                // for example, the third option carries 2.
                item.setTag(R.id.maia_webkit_item_tag, i);
                ((LinearLayout.LayoutParams) item.getLayoutParams()).topMargin = 1;
                content.addView(item);
            }
            TextView cancel = newItem("取消", Color.BLACK, 17);
            // A generated id makes LongForDialog attach a click handler to cancel. Because cancel
            // has no item tag, listeners can tell it apart from the options.
            cancel.setId(View.generateViewId());
            ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = ScreenUtils.dpToPxInt(8);
            content.addView(cancel);
            LongForDialog dialog = LongForDialog.newDialog(context)
                    .setGravity(Gravity.BOTTOM)
                    .setCancelable(true)
                    .setContentHolder(new ViewHolder(content))
                    .setOnClickListener(onClickListener)
                    .setOnCancelListener(onCancelListener)
                    .create();
            return new ActionSheet(dialog);
        }
    }
}
