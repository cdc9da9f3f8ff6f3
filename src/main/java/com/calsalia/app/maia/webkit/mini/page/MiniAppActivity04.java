/*
 * Defines a screen opened by ARouter path, with every page feature inherited from
 * BaseMiniAppActivity. Its lifecycle overrides pair NBS monitoring calls with each super call, so
 * the recorded timings span the base class's own work.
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
 * ARouter resolves this exact path to this class; a caller using any other string will not land
 * here.
 */
@Route(path = "/maia_jsbridge/page/miniapp_04")
@NBSInstrumented
public final class MiniAppActivity04 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // Tracing starts before the base onCreate runs, and activityCreateEndIns afterward ends the
      // create measurement.
      NBSTraceEngine.startTracing(MiniAppActivity04.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity04.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      // The begin and end markers surround super.onResume so the resume span counts the base
      // class's work.
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity04.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      // The start is reported to the state monitor before super.onStart, and the start end marker
      // follows the super call.
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity04.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity04.class.getName());
      super.onStop();
   }
}
