/*
 * When the dialog shows, finds its content TextView and, if the text wraps onto more than one
 * line, measures the widest line. It then sets equal left and right padding so the text block sits
 * centred while each line stays left-aligned. Single-line, empty or not-yet-laid-out text is left
 * unchanged. Only the dialog given to the constructor is searched, not the one onShow receives,
 * and the helper argument is ignored.
 */
package app.view.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import app.update.ViewIds;

public class DialogTextCenterListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;

    public DialogTextCenterListener(DefaultViewHelper helper, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        TextView contentTv = this.dialog.findViewById(ViewIds.content);
        if (contentTv != null) {
            CharSequence charSquence = contentTv.getText();
            if (!TextUtils.isEmpty(charSquence)) {
                String content = charSquence.toString();
                if (!TextUtils.isEmpty(content)) {
                    // getLayout is null until the TextView has been laid out, and then nothing is
                    // adjusted.
                    Layout layout = contentTv.getLayout();
                    if (layout != null) {
                        final int lineCount = layout.getLineCount();
                        float max = 0;
                        if (lineCount > 1) {
                            // 取最宽一行的宽度，用左右等距留白使多行文本整体居中
                            for (int i = 0; i < lineCount; i++) {
                                float width = 0;
                                int lineStart = layout.getLineStart(i);
                                int lineEnd = layout.getLineEnd(i);
                                String line = null;
                                // If a substring or measurement fails, the failure is printed and
                                // that line counts as width 0.
                                try {
                                    line = content.substring(lineStart, lineEnd);
                                    width = contentTv.getPaint().measureText(line);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (max < width) {
                                    max = width;
                                }
                            }
                            // Half of the unused width goes on each side: a measured width of 600
                            // with a widest line of 400 gives padding 100 on the left and the
                            // right.
                            int paddingValue = (int) ((contentTv.getMeasuredWidth() - max) / 2);
                            // Applied only when larger than the current left padding, so existing
                            // padding is never reduced.
                            if (paddingValue > contentTv.getPaddingLeft()) {
                                contentTv.setGravity(Gravity.LEFT);
                                contentTv.setPadding(paddingValue, contentTv.getPaddingTop(), paddingValue,
                                        contentTv.getPaddingBottom());
                            }
                        }
                    }
                }
            }
        }
    }
}
