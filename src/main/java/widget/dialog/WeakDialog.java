/*
 * Builds an AlertDialog from a Builder whose title is shown as the message, with up to two
 * buttons. A button is added only when its text is non-empty, and pressing either one runs its
 * listener with this dialog and the pressed button view, then dismisses.
 */
package widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 提示对话框：标题 + 取消/确认按钮，点击按钮后关闭并回调
 */
public class WeakDialog extends AlertDialog {

    public WeakDialog(Builder builder) {
        super(builder.context);
        setMessage(builder.title);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (!TextUtils.isEmpty(builder.negativeText)) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, which) -> click(builder.negativeListener, BUTTON_NEGATIVE));
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (d, which) -> click(builder.positiveListener, BUTTON_POSITIVE));
        }
    }

    /**
     * The listener is optional; getButton(which) gives the view of the pressed button, and dismiss
     * runs whether or not a listener is set.
     */
    private void click(OnWeakClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, getButton(which));
        }
        dismiss();
    }

    public static class Builder {
        public final Context context;
        public CharSequence title;
        /**
         * Defaults to true, so a touch outside closes the dialog unless the caller turns it off.
         */
        public boolean canceledOnTouchOutside = true;
        public CharSequence negativeText;
        public OnWeakClickListener negativeListener;
        public CharSequence positiveText;
        public OnWeakClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }
    }
}
