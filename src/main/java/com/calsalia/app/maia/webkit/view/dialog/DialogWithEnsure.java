/*
 * Builds and wraps a confirmation dialog with one or two buttons. The constructor inflates the
 * layout into an AlertDialog, sizes its window to the screen width less a side margin, fills in
 * the title, description and button texts, and wires both buttons to notify the listener and then
 * dismiss. Optional setters restyle the confirm and description text afterwards. showDialog,
 * isShowing and dismissDialog act on the held AlertDialog; dismissDialog clears it, so later show
 * calls do nothing.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calsalia.app.maia.webkit.R;
import com.lzf.easyfloat.utils.DisplayUtils;

public class DialogWithEnsure {
    /**
     * Not final because dismissDialog sets it to null, and every method that uses it checks for
     * null first.
     */
    public AlertDialog mAlertDialog;
    public final TextView mTvDialogDes;
    public final TextView mTvDialogConfirm;

    public static DialogWithHintBuilder builder() {
        return new DialogWithHintBuilder();
    }


    /**
     * isSingle selects the single-button form with an icon; a drawbleIcon of 0 keeps the layout's
     * own image. yesColor colors the confirm label and noColor the cancel label.
     */
    public DialogWithEnsure(Context context, String title, String des, String ensure, String cancel, boolean isSingle, int drawbleIcon,
                       @NonNull final OnDialogConfimClickListener confimClickListener, @ColorInt int yesColor,
                       @ColorInt int noColor) {
        AlertDialog.Builder createBuilder = new AlertDialog.Builder(context, R.style.maia_webkit_DialogEnsureStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.maia_webkit_dialog_with_ensure_layout, null, false);
        createBuilder.setView(view);
        mAlertDialog = createBuilder.create();
        // Taps outside the dialog are ignored, so it closes through a button press or
        // dismissDialog.
        mAlertDialog.setCanceledOnTouchOutside(false);
        //一定要setView后，再设置宽高信息
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();//获取屏幕对象
        int marginLeftAndRight = DisplayUtils.INSTANCE.dp2px(context,60);
        // If dp2px returns 180 on a 1080 px wide screen, the window becomes 1080 - 180 = 900 px
        // wide.
        layoutParams.width = displayMetrics.widthPixels - marginLeftAndRight;//设置宽度
        window.setAttributes(layoutParams);

        TextView tvDialogTitle = view.findViewById(R.id.tv_dialog_title);
        FrameLayout fl_space = view.findViewById(R.id.fl_space);
        // The spacer is given the same width computed for the window above.
        fl_space.getLayoutParams().width = displayMetrics.widthPixels - marginLeftAndRight;
        mTvDialogDes = view.findViewById(R.id.tv_dialog_des);
        TextView tvDialogCancel = view.findViewById(R.id.tv_dialog_cancel);
        tvDialogCancel.setTextColor(noColor);
        mTvDialogConfirm = view.findViewById(R.id.tv_dialog_confirm);
        mTvDialogConfirm.setTextColor(yesColor);
        ImageView ivDialogIcon = view.findViewById(R.id.iv_icon);
        View spMiddleLine = view.findViewById(R.id.sp_middle_line);
        // Single mode shows the icon and hides both the cancel button and the divider between the
        // buttons; otherwise the icon is hidden and both buttons appear.
        if (isSingle) {
            ivDialogIcon.setVisibility(View.VISIBLE);
            if (drawbleIcon != 0) {
                ivDialogIcon.setImageResource(drawbleIcon);
            }
            tvDialogCancel.setVisibility(View.GONE);
            spMiddleLine.setVisibility(View.GONE);
        } else {
            ivDialogIcon.setVisibility(View.GONE);
            tvDialogCancel.setVisibility(View.VISIBLE);
            spMiddleLine.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(title)) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setVisibility(View.VISIBLE);
            tvDialogTitle.setText(title);
        }
        // An empty or null description hides the text view. A later setDialogDes only changes the
        // text and does not make the view visible again.
        if (TextUtils.isEmpty(des)) {
            mTvDialogDes.setVisibility(View.GONE);
        } else {
            mTvDialogDes.setText(des);
        }
        mTvDialogConfirm.setText(ensure);
        tvDialogCancel.setText(cancel);
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is tolerated (it is the builder's default), so the button then
                // only dismisses the dialog.
                if (confimClickListener != null) {
                    confimClickListener.onCancelClick();
                }
                mAlertDialog.dismiss();
            }
        });
        mTvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confimClickListener != null) {
                    confimClickListener.onEnsureClick();
                }
                mAlertDialog.dismiss();
            }
        });

    }

    public TextView getTvDialogDes() {
        return mTvDialogDes;
    }

    public void setDialogDes(CharSequence charSequence) {
        if (mTvDialogDes != null) {
            mTvDialogDes.setText(charSequence);
        }
    }

    /**
     * <p>Description: 设置确定按钮颜色</p>
     */
    public DialogWithEnsure setDialogConfirmColor(int color) {
        if (mTvDialogConfirm != null) {
            mTvDialogConfirm.setTextColor(color);
        }
        return this;
    }

    /**
     * <p>Description: 设置确定按钮文字字重</p>
     */
    public DialogWithEnsure setDialogConfirmTextBold() {
        if (mTvDialogConfirm != null) {
            mTvDialogConfirm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }


    /**
     * <p>Description: 设置内容文字字重</p>
     */
    public DialogWithEnsure setDialogContentTextBold() {
        if (mTvDialogDes != null) {
            mTvDialogDes.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return this;
    }

    public void showDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    public boolean isShowing(){
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    /**
     * Nulling the field makes showDialog a no-op and isShowing false from then on, so a dismissed
     * instance cannot be shown again; build a new one instead.
     */
    public void dismissDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
