// Stand-in for the Tingyun APM agent (not served): no-op instrumentation.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) { }
    public static void startTracingInFragment(String name) { }
}
