/*
 * Defines an ARouter-routed screen whose behaviour lives in BaseMiniAppActivity. Its lifecycle
 * overrides add NBS calls around each super call: a begin or report call before it, and an end
 * call after it for create, start, restart and resume.
 */
package com.calsalia.app.maia.webkit.mini.page;

import android.os.Bundle;
import com.alibaba.android.arouter.facade.annotation.Route;
import android.view.KeyEvent;

import com.calsalia.app.maia.webkit.ui.activity.BaseMiniAppActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Callers reach this activity by this route path, so the string must match exactly.
 */
@Route(path = "/maia_jsbridge/page/miniapp_03")
@NBSInstrumented
public final class MiniAppActivity03 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // This call has to come before super.onCreate, or the base class's setup would fall outside
      // the trace.
      NBSTraceEngine.startTracing(MiniAppActivity03.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      // This marker is placed before super.onRestart and its end marker after it, so the span
      // includes the base class's restart work.
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity03.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity03.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity03.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      // The state monitor learns of the stop before the base class handles it, matching the order
      // used in onStart.
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity03.class.getName());
      super.onStop();
   }
}
