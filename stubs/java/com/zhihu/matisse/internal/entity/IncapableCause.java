// Stand-in for Matisse (zhihu, the app's customised fork; not served): why an item can't be selected, shown as a toast or a dialog.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zhihu.matisse.internal.ui.widget.IncapableDialog;

public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int DIALOG = 0x01;
    public static final int NONE = 0x02;

    private final int mForm;
    private final String mMessage;

    public IncapableCause(int form, String message) {
        mForm = form;
        mMessage = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null) return;
        if (cause.mForm == DIALOG && context instanceof FragmentActivity) {
            IncapableDialog.newInstance("", cause.mMessage)
                    .show(((FragmentActivity) context).getSupportFragmentManager(), IncapableDialog.class.getName());
        } else if (cause.mForm != NONE) {
            Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
