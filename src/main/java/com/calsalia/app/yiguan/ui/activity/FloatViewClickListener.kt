/*
 * Handles clicks on the floating view. It reaches the activity through the result handler and its
 * action, calls launchChucker, and brackets the click with instrumentation enter and exit calls.
 */
package com.calsalia.app.yiguan.ui.activity

import android.view.View

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class FloatViewClickListener(val resultAction: FloatViewResultAction): View.OnClickListener {
    override fun onClick(it: View?) {
        NBSActionInstrumentation.onClickEventEnter(it, this)
        resultAction.action.activity.launchChucker()
        NBSActionInstrumentation.onClickEventExit()
    }
}
