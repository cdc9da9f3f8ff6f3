/*
 * Callback pair for a dialog's confirm and cancel button taps.
 */
package com.calsalia.app.maia.webkit.view.dialog;

public interface OnDialogConfimClickListener {
    void onEnsureClick();

    void onCancelClick();
}
