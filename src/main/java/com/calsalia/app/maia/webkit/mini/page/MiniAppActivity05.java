/*
 * Defines an ARouter-routed screen that takes its page behaviour from BaseMiniAppActivity. Each
 * lifecycle override wraps its super call in NBS calls: begin or state reports before it and end
 * markers after it, so the measured spans include base-class work.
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
 * This exact route path is the only way ARouter maps navigation to this activity.
 */
@Route(path = "/maia_jsbridge/page/miniapp_05")
@NBSInstrumented
public final class MiniAppActivity05 extends BaseMiniAppActivity {
   public NBSTraceUnit _nbs_trace;
   @Override
   public void onCreate(Bundle bundle) {
      // The trace opens before super.onCreate so base setup is measured, and the end marker closes
      // the create step.
      NBSTraceEngine.startTracing(MiniAppActivity05.class.getName());
      super.onCreate(bundle);
      NBSAppInstrumentation.activityCreateEndIns();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The base class alone decides whether the key event is consumed; its result is returned
      // unchanged.
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRestart() {
      NBSAppInstrumentation.activityRestartBeginIns(MiniAppActivity05.class.getName());
      super.onRestart();
      NBSAppInstrumentation.activityRestartEndIns();
   }

   @Override
   public void onResume() {
      NBSAppInstrumentation.activityResumeBeginIns(MiniAppActivity05.class.getName());
      super.onResume();
      NBSAppInstrumentation.activityResumeEndIns();
   }

   @Override
   public void onStart() {
      // The state monitor records the start before the base class runs, and onStop reports the
      // matching stop.
      NBSApplicationStateMonitor.getInstance().activityStarted(MiniAppActivity05.class.getName());
      super.onStart();
      NBSAppInstrumentation.activityStartEndIns();
   }

   @Override
   public void onStop() {
      NBSApplicationStateMonitor.getInstance().activityStopped(MiniAppActivity05.class.getName());
      super.onStop();
   }
}
