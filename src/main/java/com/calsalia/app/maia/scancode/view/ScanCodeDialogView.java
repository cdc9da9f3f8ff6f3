/*
 * Wraps an AlertDialog in which the user types a code by hand. Builder collects a context and an
 * optional listener: create only builds the wrapper, while show also displays it. Each button
 * dismisses the dialog before it calls the listener, and confirm passes the typed text. showDialog
 * sizes the window right after showing it.
 */
package com.calsalia.app.maia.scancode.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.scancode.R;
import com.calsalia.app.maia.scancode.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 手动输入二维码编码弹窗
 */
public class ScanCodeDialogView {

    /**
     * The listener is optional. Without one, no click handlers are set, and the buttons do
     * nothing.
     */
    public static class Builder {
        public Context context = null;

        public Builder(Context context) {
            this.context = context;
        }

        public DialogClickListener listener;

        public Builder setClickListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ScanCodeDialogView create() {
            // The constructor does the inflating and wiring; the dialog is not shown until
            // showDialog.
            ScanCodeDialogView dialog = new ScanCodeDialogView(context, listener);
            return dialog;
        }

        public ScanCodeDialogView show() {
            ScanCodeDialogView dialog = create();
            dialog.showDialog();
            return dialog;
        }
    }

    /**
     * Must run first in the constructor, because every other method reads mAlertDialog and
     * mContext set here.
     */
    private View initDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.maia_scanCode_DialogEnsureStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View constView = inflater.inflate(R.layout.maia_scan_code_dialog_layout, null);
        builder.setView(constView);
        mAlertDialog = builder.create();
        // Touching outside does not close the dialog. The listener is only reached through the two
        // buttons.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mContext = context;
        return constView;
    }

    public ScanCodeDialogView(Context context, DialogClickListener listener) {
        View constView = initDialog(context);
        final TextView titleView = (TextView) constView.findViewById(R.id.scan_code_dialog_title);
        final EditText editText = (EditText) constView.findViewById(R.id.scan_code_dialog_edit);
        final TextView confirmBtn = (TextView) constView.findViewById(R.id.scan_code_dialog_confirm);
        final TextView cancelBtn = (TextView) constView.findViewById(R.id.scan_code_dialog_cancel);

        titleView.setText("请输入二维码编码");
        confirmBtn.setText("确认");
        cancelBtn.setText("取消");

        if (listener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Dismisses before notifying, so a listener that opens another dialog does not
                    // stack it on this one.
                    mAlertDialog.dismiss();
                    listener.onClickCancel();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    mAlertDialog.dismiss();
                    // Passes the raw text, untrimmed, which may be an empty string.
                    listener.onClickConfirm(editText.getText().toString());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 设置弹窗大小
     */
    private void setDialogSize() {
        // Called only after show in showDialog, once the dialog's window exists.
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int dialogPadding = DensityUtils.dp2px(mContext, 40);
        // Fills the screen width minus 40 dp. For example, on a 1080-px screen where dp2px returns
        // 120, the width is 960.
        params.width = dm.widthPixels - dialogPadding;
        mAlertDialog.getWindow().setAttributes(params);
    }

    /**
     * 展示弹窗
     */
    public void showDialog() {
        // After dismissDialog has nulled mAlertDialog, this does nothing, so a dismissed wrapper
        // cannot be shown again.
        if (null != mAlertDialog && mContext != null) {
            mAlertDialog.show();
            setDialogSize();
        }
    }

    /**
     * 弹窗是否展示中
     *
     * @return 是否展示中
     */
    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void dismissDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            // Nulling the dialog makes later showDialog calls no-ops.
            mAlertDialog = null;
        }
    }

    public AlertDialog getDialog() {
        return mAlertDialog;
    }

    public interface DialogClickListener {
        void onClickCancel();

        void onClickConfirm(String code);
    }

    public AlertDialog mAlertDialog;
    public Context mContext;
}
