/*
 * Shows a modal alert with an optional title, a confirm button and an optional cancel button, and
 * reports which button was pressed. The body is either a plain message or an editable text box.
 * The builder holds default labels and colors, and show builds, displays and styles the dialog in
 * one step, then wraps it. When editing is on, confirm passes the current text of the box instead
 * of the starting content.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.base.util.ScreenUtils;

/**
 * 小程序 showModal 对话框，editable 时内容可编辑并随确认回传
 */
public class DialogMiniApp {

    public AlertDialog mDialog;

    public DialogMiniApp(AlertDialog dialog) {
        mDialog = dialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Both callbacks receive the editable flag as isContentShow. Confirm also receives either the
     * edited text or the unchanged content.
     */
    public interface DialogClickListener {
        void onClickCancel(boolean isContentShow);

        void onClickConfirm(boolean isContentShow, String content);
    }

    public static class Builder {
        public Context context;
        public String title;
        public String content;
        public String confirm = "确定";
        public String cancel = "取消";
        public boolean editable = false;
        public boolean showCancel = true;
        public int cancelColor = 0xFF000000;
        public int confirmColor = 0xFF576B95;
        public DialogClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setConfirm(String confirm) {
            // Empty or null input restores the default label, so the button is never blank.
            this.confirm = TextUtils.isEmpty(confirm) ? "确定" : confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.cancel = TextUtils.isEmpty(cancel) ? "取消" : cancel;
            return this;
        }

        public Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setConfirmColor(int confirmColor) {
            this.confirmColor = confirmColor;
            return this;
        }

        public Builder setClickListener(DialogClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public DialogMiniApp show() {
            // The dialog is not cancelable, so the back key and outside taps are ignored and only
            // a button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // editText stays null unless editable; the confirm handler uses that null check to
            // choose between content and the typed text.
            final EditText editText = editable ? new EditText(context) : null;
            if (editText != null) {
                editText.setText(content);
                FrameLayout frame = new FrameLayout(context);
                int p = ScreenUtils.dpToPxInt(20);
                // With p at 20dp, the box gets 20dp of side padding, 10dp at the top and none at
                // the bottom.
                frame.setPadding(p, p / 2, p, 0);
                frame.addView(editText);
                builder.setView(frame);
            } else if (!TextUtils.isEmpty(content)) {
                builder.setMessage(content);
            }
            builder.setPositiveButton(confirm, (DialogInterface d, int w) -> {
                if (clickListener != null) {
                    clickListener.onClickConfirm(editable, editText == null ? content : editText.getText().toString());
                }
            });
            if (showCancel) {
                builder.setNegativeButton(cancel, (DialogInterface d, int w) -> {
                    if (clickListener != null) {
                        clickListener.onClickCancel(editable);
                    }
                });
            }
            AlertDialog dialog = builder.show();
            // AlertDialog buttons can only be fetched once the dialog is shown, so the colors are
            // applied after builder.show.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(confirmColor);
            // Coloring is skipped when no cancel button was added.
            if (showCancel) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
            }
            return new DialogMiniApp(dialog);
        }
    }
}
