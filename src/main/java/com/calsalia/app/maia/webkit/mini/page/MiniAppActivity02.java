/*
 * Defines a screen that ARouter opens by path, with page behaviour inherited from
 * BaseMiniAppActivity. Each lifecycle callback brackets its super call with NBS calls, so the
 * timings reported for create, start, restart and resume include the base class's work.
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
 * Only this path string routes here; it must stay distinct from the other miniapp routes.
 */
@Route(path = "/maia_jsbridge/page/miniapp_02")
@NBSInstrumented
public final class MiniAppActivity02 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // The trace opens first, so the time spent in super.onCreate is recorded before the create
      // end marker fires.
      NBSTraceEngine.startTracing(MiniAppActivity02.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key events go straight to the base class, whose boolean result says whether the event
      // counts as handled.
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity02.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      // Resume timing is bracketed around super.onResume; the begin call carries the class name,
      // and the end call closes that span.
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity02.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity02.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity02.class.getName());
      super.onStop();
   }
}
