/*
 * Owns one QuickJS runtime and context for a single mini app and runs its app-level script. The
 * constructor creates both. init exposes a MiniAppJsObject to scripts as __maia__ and then
 * evaluates the app code. bindMiniAppLifeCycle calls app.events handlers in the same context, so
 * the script's events object must already exist. clean stops the bridge worker and closes the
 * context and runtime.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calsalia.app.maia.base.util.JsonUtils;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.IMiniAppCallback;
import com.calsalia.app.maia.webkit.mini.type.MiniAppArgument;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.util.QuickJSUtils;
import com.quickjs.JSContext;
import com.quickjs.QuickJS;

public class MiniAppQuickJS {

    public static final String KEY_MAIA = "__maia__";
    public static final String KEY_SPILT = "'";
    public static final String KEY_LEFT_BRACKET = "(";
    public static final String KEY_RIGHT_BRACKET = ")";
    public static final String KEY_APP_JS_EVENTS = "app.events.";

    /**
     * Receives errors from init through acceptThrowable; it may stay null, in which case they are
     * only logged.
     */
    public IMiniAppCallback mIMiniAppCallback;
    @NonNull public String mMiniAppKey;
    @NonNull public QuickJS mQuickJS;
    public JSContext mJSContext;
    /**
     * Set by init; clean uses its executor to stop bridge calls that are still pending.
     */
    public MiniAppJsObject mMiniAppJsObject;


    public MiniAppQuickJS(@NonNull String miniAppKey){
        this.mMiniAppKey=miniAppKey;
        mQuickJS = QuickJS.createRuntime();
        mJSContext = getJSContext();
    }

    /**
     * Sends an empty string when the throwable carries no message.
     */
    public void acceptThrowable(Throwable throwable){
        if (mIMiniAppCallback!=null)
            mIMiniAppCallback.onError(TextUtils.isEmpty(throwable.getMessage())?"":throwable.getMessage());
    }

    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle, MiniAppArgument argument){
        // Serialises the argument to JSON and sends it as the single string parameter.
        bindMiniAppLifeCycle(lifeCycle, JsonUtils.toJson(argument));
    }

    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle){
        bindMiniAppLifeCycle(lifeCycle, "");
    }

    /**
     * Builds a call such as app.events.onShow(), or with params app.events.onLaunch('...'). Params
     * go escaped between single quotes as one JS string. Failures are only logged, not passed
     * to the callback.
     */
    public void bindMiniAppLifeCycle(MiniAppLifeCycle lifeCycle, String params){

        try{
            StringBuilder stringBuilder = new StringBuilder(KEY_APP_JS_EVENTS);
            stringBuilder.append(lifeCycle.getJsFunctionName())
                    .append(KEY_LEFT_BRACKET);
            // Backslashes are doubled before quotes are escaped, otherwise the added backslashes
            // would be doubled too. Example: params a'b\c becomes 'a\'b\\c', giving
            // app.events.onLaunch('a\'b\\c').
            if (!TextUtils.isEmpty(params))
                stringBuilder.append(KEY_SPILT)
                        .append(params.replace("\\", "\\\\").replace(KEY_SPILT, "\\" + KEY_SPILT))
                        .append(KEY_SPILT);
            stringBuilder.append(KEY_RIGHT_BRACKET);
            QuickJSUtils.evaluateJsScript(getJSContext(), getMiniAppKey(),stringBuilder.toString());

        }catch (Exception e){
            LogUtils.e( e.getMessage());
        }
    }


    /**
     * Each resource is nulled after closing, so a second clean skips it. The context is closed
     * before the runtime that created it.
     */
    public void clean(){
        // Stops the worker of __maia__.invoke calls that still wait for a bridge page.
        if (mMiniAppJsObject != null && mMiniAppJsObject.mExecutorService != null) {
            mMiniAppJsObject.mExecutorService.shutdownNow();
        }

        if (mJSContext !=null) {
            mJSContext.close();
            mJSContext =null;
        }

        if (mQuickJS !=null){
            mQuickJS.close();
            mQuickJS =null;
        }
    }


    /**
     * Creates the context from the runtime on the first call and returns the same one afterwards.
     */
    public JSContext getJSContext(){

        if (mJSContext==null)
            mJSContext = mQuickJS.createContext();

        return mJSContext;
    }

    @NonNull
    public String getMiniAppKey() {
        return mMiniAppKey;
    }

    public @NonNull QuickJS getQuickJS(){
        return mQuickJS;
    }

    public void init(@NonNull String jsContent){

        try{
            mMiniAppJsObject = new MiniAppJsObject();
            // The object is registered before the script runs, so top-level app code can already
            // call __maia__.invoke and __maia__.log.
            QuickJSUtils.addJavascriptInterface(getJSContext(), KEY_MAIA, mMiniAppJsObject);
            QuickJSUtils.evaluateJsScript(getJSContext(), getMiniAppKey(), jsContent);
        }catch (Exception e){
            acceptThrowable(e);
            LogUtils.e(e);
        }
    }

    public void setIMiniAppCallback(IMiniAppCallback IMiniAppCallback) {
        this.mIMiniAppCallback = IMiniAppCallback;
    }
}
