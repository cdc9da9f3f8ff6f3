/*
 * Registers this page under an ARouter path and wraps each BaseJsBridgeActivity lifecycle callback
 * with NBS tracing and lifecycle markers. All page behavior comes from the base class.
 */
package com.calsalia.app.maia.webkit.floatwindow.stack;

import android.os.Bundle;
import com.alibaba.android.arouter.facade.annotation.Route;
import android.view.KeyEvent;

import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * JsBridgeActivity04
 */
@Route(path = "/maia_jsbridge/page/jsbridge04")
@NBSInstrumented
public final class JsBridgeActivity04 extends BaseJsBridgeActivity {

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts ahead of super.onCreate and the end marker comes after it, keeping
        // base-class setup inside the trace.
        NBSTraceEngine.startTracing(JsBridgeActivity04.class.getName());
        super.onCreate(bundle);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Passes key events straight to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin and end markers bracket super.onRestart, as they do super.onResume below.
        NBSAppInstrumentation.activityRestartBeginIns(JsBridgeActivity04.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JsBridgeActivity04.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The start goes to the state monitor before super.onStart; the end marker follows the
        // call.
        NBSApplicationStateMonitor.getInstance().activityStarted(JsBridgeActivity04.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only the stop notice is sent, before super.onStop, with no end marker.
        NBSApplicationStateMonitor.getInstance().activityStopped(JsBridgeActivity04.class.getName());
        super.onStop();
    }

}
