/*
 * Click listener that does nothing on click beyond the NBSActionInstrumentation enter and exit
 * calls. The constructor discards its helper argument.
 */
package app.view.helper;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ClickTrackingListenerTwo implements View.OnClickListener {

    public ClickTrackingListenerTwo(DefaultViewHelper helper) {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }
}
