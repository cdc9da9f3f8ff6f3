/*
 * Registers a web bridge screen under a router path and leaves its behavior to
 * BaseJsBridgeActivity, wrapping the lifecycle callbacks with NBS instrumentation calls. Each hook
 * runs in the same order: a begin or state call before super, then in most cases an end call after
 * it, so the measured span covers the superclass work.
 */
package com.calsalia.app.maia.webkit.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@Route(path = "/maia_jsbridge/page/jsbridge")
@NBSInstrumented
public final class JsBridgeActivity extends BaseJsBridgeActivity {
    /**
     * Trace unit field declared for the NBS instrumentation; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base class setup falls inside the traced
        // creation time.
        NBSTraceEngine.startTracing(JsBridgeActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pure delegation; all key handling lives in the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JsBridgeActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JsBridgeActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JsBridgeActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only the stop is reported here; unlike the other hooks, no end call follows super.
        NBSApplicationStateMonitor.getInstance().activityStopped(JsBridgeActivity.class.getName());
        super.onStop();
    }

}
