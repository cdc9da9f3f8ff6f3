/*
 * Logs the route path of every ARouter navigation that passes through this priority-1 interceptor
 * and then always lets the navigation continue, so it observes routes without ever blocking or
 * redirecting them.
 */
package com.calsalia.app.maia.webkit.interceptor;

import com.alibaba.android.arouter.facade.annotation.Interceptor;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calsalia.app.maia.base.util.LogUtils;

@Interceptor(priority = 1)
public class FastAppPageInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
        // Runs once when ARouter sets up its interceptors and only records that setup happened.
        LogUtils.d("FastAppPageInterceptor|init");
    }

    /**
     * The operation of this interceptor.
     *
     * @param postcard meta
     * @param callback cb
     */
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Any exception raised while reading or logging the path is logged and swallowed, so
        // control always reaches the continue call below.
        try {
            LogUtils.d("FastAppPageInterceptor|process|" + postcard.getPath());
            switch (postcard.getPath()){
                case "/maia_jsbridge/page/jsbridge":
                    break;
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
        // Called outside the try block so the route proceeds even after an exception; without a
        // call here the navigation would not get past this interceptor.
        callback.onContinue(postcard);
    }
}
