// Stand-in for QuickJS for Android (taoweiji, native, not served): runs the scripts on Mozilla Rhino. An object of a script.
package com.quickjs;

import org.mozilla.javascript.Scriptable;

public class JSObject extends JSValue {
    JSObject(Scriptable value) {
        super(value);
    }
}
