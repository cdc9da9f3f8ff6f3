// Stand-in for QuickJS for Android (taoweiji, native, not served): runs the scripts on Mozilla Rhino.
package com.quickjs;

import java.util.ArrayList;
import java.util.List;

public class QuickJS {
    private final List<JSContext> contexts = new ArrayList<>();

    public static QuickJS createRuntime() {
        return new QuickJS();
    }

    public synchronized JSContext createContext() {
        JSContext context = new JSContext();
        contexts.add(context);
        return context;
    }

    public synchronized void close() {
        for (JSContext context : contexts) context.close();
        contexts.clear();
    }
}
