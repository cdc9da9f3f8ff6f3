/*
 * Thin static helpers over a QuickJS JSContext: they run a script with or without a string result,
 * register a Java object as a JS interface, and read or write global properties. The script
 * runners log the script, name it className + ".js" and swallow exceptions, so the only sign of
 * failure a caller gets is an empty string.
 */
package com.calsalia.app.maia.webkit.util;

import com.calsalia.app.maia.base.util.LogUtils;
import com.quickjs.JSContext;
import com.quickjs.JSObject;
import com.quickjs.JSValue;

public final class QuickJSUtils {

    // 执行js 回调
    public static void evaluateJsScript(JSContext jsContext, String className, String script) {
        try {
            LogUtils.e(script);
            jsContext.executeVoidScript(script, className + ".js");
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public static String evaluateStringJsScript(JSContext jsContext, String className, String script) {
        String result = "";
        try {
            LogUtils.e(script);
            result = jsContext.executeStringScript(script, className + ".js");
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return result;
    }

    // 添加java to js 接口
    public static void addJavascriptInterface(JSContext jsContext, String interfaceName, Object object) {
        jsContext.addJavascriptInterface(object, interfaceName);
    }

    public static JSValue getJSProperty(JSContext jsContext, String key) {
        return jsContext.getObject(key);
    }

    public static String getJSStringProperty(JSContext jsContext, String key) {
        // A string value is returned directly. Otherwise only a JSObject instance is returned, as
        // its toString text, and any other type gives null.
        if (jsContext.getType(key) == JSValue.TYPE.STRING) {
            return jsContext.getString(key);
        }
        JSValue jsProperty = getJSProperty(jsContext, key);
        if (!(jsProperty instanceof JSObject)) {
            return null;
        }
        return jsProperty.toString();
    }

    public static void setJSProperty(JSContext jsContext, String key, String value) {
        jsContext.set(key, value);
    }

    public static void setJSStringProperty(JSContext jsContext, String key, String value) {
        // Delegates unchanged to setJSProperty.
        setJSProperty(jsContext, key, value);
    }

}
