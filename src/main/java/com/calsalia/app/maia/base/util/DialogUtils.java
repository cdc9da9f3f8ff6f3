package com.calsalia.app.maia.base.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.base.R;

public class DialogUtils {

    /**
     * One shared loading dialog, built with the Activity of a showLoading call and reused by later
     * calls from the same Activity.
     */
    public static ProgressDialog waitingDialog;

    public static void dismissLoading() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * A call from a different Activity builds a new dialog for that Activity, because a dialog keeps
     * the Activity it was built with.
     */
    public static void showLoading(Activity activity, String content) {

        if (waitingDialog == null || waitingDialog.getOwnerActivity() != activity) {
            if (waitingDialog != null && waitingDialog.getOwnerActivity() != null
                    && !waitingDialog.getOwnerActivity().isDestroyed()) {
                waitingDialog.dismiss();
            }
            waitingDialog = new ProgressDialog(activity);
            waitingDialog.setOwnerActivity(activity);
        } else {
            // The shown dialog is dismissed before the title changes and it is shown again, so
            // repeated calls keep a single dialog on screen.
            waitingDialog.dismiss();
        }
        waitingDialog.setTitle(content);
        waitingDialog.setIndeterminate(true);
        waitingDialog.show();
    }


    /**
     * 弹出带标题的提示框，直接使用字符串
     *
     * @param context                弹框所属的页面上下文
     * @param title                  弹框标题
     * @param message                弹框内容
     * @param onConfirmClickListener 确定的点击事件
     * @param onCancelClickListener  取消的点击事件
     */
    public static void confirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onConfirmClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        // The button labels come from this module's string resources, so they follow the context's
        // locale.
        String cancel = context.getResources().getString(R.string.maia_base_dialog_cancel);
        String ensure = context.getResources().getString(R.string.maia_base_dialog_ensure);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ensure, onConfirmClickListener)
                .setNegativeButton(cancel, onCancelClickListener)
                .show();
    }

    /**
     * 弹出带标题的提示框，标题和内容引用strings资源
     *
     * @param context                弹框所属的页面上下文
     * @param titleId                标题引用的strings资源ID
     * @param contentId              内容引用的strings资源ID
     * @param onConfirmClickListener 确定的点击事件
     * @param onCancelClickListener  取消的点击事件
     */
    public static void confirmDialog(Context context, int titleId, int contentId, DialogInterface.OnClickListener onConfirmClickListener, DialogInterface.OnClickListener onCancelClickListener) {
        String title = context.getResources().getString(titleId);
        String message = context.getResources().getString(contentId);
        // The resource IDs are resolved to text here, and the string overload builds the dialog.
        confirmDialog(context, title, message, onConfirmClickListener, onCancelClickListener);
    }
}
