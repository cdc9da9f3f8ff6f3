// Stand-in for QuickJS for Android (taoweiji, native, not served): runs the scripts on Mozilla Rhino. A global scope; calls from any thread run one at a time.
package com.quickjs;

import android.webkit.JavascriptInterface;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JSContext extends JSObject {
    private ScriptableObject scope;

    JSContext() {
        super(null);
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private synchronized String execute(String source, String fileName, boolean asString) {
        if (scope == null) throw new IllegalStateException("JSContext closed");
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, source, fileName, 1, null);
            return asString ? Context.toString(result) : null;
        } finally {
            Context.exit();
        }
    }

    public void executeVoidScript(String source, String fileName) {
        execute(source, fileName, false);
    }

    public String executeStringScript(String source, String fileName) {
        return execute(source, fileName, true);
    }

    /** Makes the object's @JavascriptInterface methods callable from scripts as name.method(...). */
    public synchronized JSContext addJavascriptInterface(Object object, String name) {
        NativeObject target = new NativeObject();
        target.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (Method method : object.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
            target.put(method.getName(), target, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] javaArgs = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        javaArgs[i] = i < args.length && !Undefined.isUndefined(args[i]) ? Context.jsToJava(args[i], types[i]) : null;
                    }
                    try {
                        return Context.javaToJS(method.invoke(object, javaArgs), scope);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw Context.throwAsScriptRuntimeEx(e);
                    }
                }
            });
        }
        scope.put(name, scope, target);
        return this;
    }

    public synchronized JSObject getObject(String key) {
        Object value = ScriptableObject.getProperty(scope, key);
        return value instanceof Scriptable ? new JSObject((Scriptable) value) : null;
    }

    public synchronized JSValue.TYPE getType(String key) {
        Object value = ScriptableObject.getProperty(scope, key);
        if (value instanceof CharSequence) return JSValue.TYPE.STRING;
        return value instanceof Scriptable ? JSValue.TYPE.JS_OBJECT : JSValue.TYPE.UNKNOWN;
    }

    public synchronized String getString(String key) {
        Object value = ScriptableObject.getProperty(scope, key);
        return value instanceof CharSequence ? value.toString() : null;
    }

    public synchronized JSContext set(String key, String value) {
        ScriptableObject.putProperty(scope, key, value);
        return this;
    }

    public synchronized void close() {
        scope = null;
    }
}
