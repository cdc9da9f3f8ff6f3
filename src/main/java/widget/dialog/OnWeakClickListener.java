/*
 * Receives a WeakDialog button press with the dialog and the pressed view.
 */
package widget.dialog;

import android.view.View;

/**
 * 对话框按钮点击
 */
public interface OnWeakClickListener {
    void onClick(WeakDialog dialog, View view);
}
