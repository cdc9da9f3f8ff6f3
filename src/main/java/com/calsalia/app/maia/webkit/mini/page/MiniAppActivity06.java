/*
 * Defines a screen reached through ARouter by path, with all page logic in BaseMiniAppActivity.
 * Each lifecycle override wraps its super call between NBS calls, so the reported timings for
 * create, start, restart and resume cover the base work.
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
 * Navigation must use this precise path to reach this activity.
 */
@Route(path = "/maia_jsbridge/page/miniapp_06")
@NBSInstrumented
public final class MiniAppActivity06 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // This call runs before super.onCreate so the trace includes base setup, and
      // activityCreateEndIns marks the end of the create step.
      NBSTraceEngine.startTracing(MiniAppActivity06.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      // The restart span opens here, before super.onRestart, and closes after it, so the timing
      // counts the base class's work.
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity06.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity06.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity06.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      // The stop is reported before super.onStop, in the same order onStart uses for
      // activityStarted.
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity06.class.getName());
      super.onStop();
   }
}
