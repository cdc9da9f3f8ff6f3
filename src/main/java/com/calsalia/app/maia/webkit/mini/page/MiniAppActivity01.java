/*
 * Defines a screen that ARouter opens by its path string; all page behaviour comes from
 * BaseMiniAppActivity. Each lifecycle override wraps the matching super call in NBS monitoring
 * calls, so every measured span covers the base class's own work for that step.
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
 * Navigation reaches this activity only through this exact path string, so renaming it cuts off
 * any caller still using the old one.
 */
@Route(path = "/maia_jsbridge/page/miniapp_01")
@NBSInstrumented
public final class MiniAppActivity01 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // Tracing starts before super.onCreate so the base setup falls inside the trace, and
      // activityCreateEndIns closes the create step afterward.
      NBSTraceEngine.startTracing(MiniAppActivity01.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      // The begin marker goes before super and the end marker after; moving either one would drop
      // base-class work from the restart timing.
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity01.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity01.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity01.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      // The stop is reported before super.onStop, mirroring activityStarted in onStart.
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity01.class.getName());
      super.onStop();
   }
}
