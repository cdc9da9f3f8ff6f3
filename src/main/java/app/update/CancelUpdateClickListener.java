/*
 * Handles the cancel button of the update dialog. It runs the button's own click listener first,
 * then reports the refusal to forceUpdateListener, then dismisses the shared dialog. The NBS enter
 * and exit calls bracket the handler.
 */
package app.update;

import android.view.View;

import app.util.CommonUtils2;
import app.view.helper.ViewHelper;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CancelUpdateClickListener implements View.OnClickListener{

    public final AppUpdater updater;
    public final ViewHelper.ViewConfig button;

    public CancelUpdateClickListener(AppUpdater updater, ViewHelper.ViewConfig button) {
        this.updater = updater;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (button.clickListener != null) {
            button.clickListener.onClick(v);
        }
        if(updater.forceUpdateListener != null) {
            updater.forceUpdateListener.onCancelUpdate();
        }
        // The dialog cannot be cancelled by touch or back, so this is the only way the cancel
        // button closes it.
        CommonUtils2.dismissDialog(updater.dialog);
        NBSActionInstrumentation.onClickEventExit();
    }
}
