/*
 * Defines a screen that ARouter opens by path, inheriting all page behaviour from
 * BaseMiniAppActivity. Its lifecycle callbacks surround each super call with NBS monitoring calls,
 * so every span reported for a lifecycle step includes the base class's own handling.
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
 * ARouter maps only this exact path string to this class.
 */
@Route(path = "/maia_jsbridge/page/miniapp_07")
@NBSInstrumented
public final class MiniAppActivity07 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // The trace opens before the base onCreate so its setup is measured; the end marker follows
      // the super call.
      NBSTraceEngine.startTracing(MiniAppActivity07.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity07.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      // Resume timing begins before super.onResume and ends after it, capturing the base class's
      // resume work.
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity07.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      // The start is reported before the base class runs, and activityStartEndIns after super
      // closes the start step.
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity07.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity07.class.getName());
      super.onStop();
   }
}
