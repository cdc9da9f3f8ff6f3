// Stand-in for QuickJS for Android (taoweiji, native, not served): runs the scripts on Mozilla Rhino. A value of a script.
package com.quickjs;

import org.mozilla.javascript.Context;

public class JSValue {
    public enum TYPE { UNKNOWN, STRING, JS_OBJECT }

    final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        Context.enter();
        try {
            return Context.toString(value);
        } finally {
            Context.exit();
        }
    }
}
