// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl.instrumentation;

import android.view.MenuItem;
import android.view.View;

public class NBSActionInstrumentation {
    public static void onClickEventEnter(View view, Object owner) { }
    public static void onClickEventExit() { }
    public static void onLongClickEventEnter(View view, Object owner) { }
    public static void onLongClickEventExit() { }
    public static void onPageSelectedEnter(int position, Object owner) { }
    public static void onPageSelectedExit() { }
    public static void onOptionsItemSelectedEnter(MenuItem item, Object owner) { }
    public static void onOptionsItemSelectedExit() { }
}
