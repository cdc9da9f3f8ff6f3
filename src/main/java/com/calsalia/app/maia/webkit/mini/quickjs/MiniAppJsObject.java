/*
 * Receives bridge calls that mini-app scripts running in QuickJS send as URLs, and hands each one
 * to a handler of the current page's web view. invoke queues the work on a background thread and
 * turns the URL into a Message. It then waits until a resumed bridge activity shows a resumed
 * JsBridgeFragment, picks the handler by URL host from that fragment's web view, and records a
 * statistics event. log writes script messages under the lifecycle log tag.
 */
package com.calsalia.app.maia.webkit.mini.quickjs;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeX5WebView;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.common.MaiaWebViewProvider;
import com.calsalia.app.maia.webkit.mini.type.MiniAppLifeCycle;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.maia.webkit.util.MiniAppStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiniAppJsObject {

    /**
     * Created on first use by getExecutorService; MiniAppQuickJS.clean reads this field directly
     * to shut it down.
     */
    public ExecutorService mExecutorService;

    /**
     * Lazily creates a single-thread executor, so invoke calls run one after another in arrival
     * order. A call still waiting for a bridge page holds back every later call.
     */
    public ExecutorService getExecutorService(){
        if (mExecutorService==null)
            mExecutorService= Executors.newSingleThreadExecutor();
        return mExecutorService;
    }

    @JavascriptInterface
    public void invoke(final String url){

        // Returns to the JS caller at once with no result; any failure inside the task is only
        // logged by the catch at its end.
        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                if (TextUtils.isEmpty(url)) return;

                Uri uri=null;
                try {
                    uri = Uri.parse(url);
                    uri = uri.buildUpon().appendQueryParameter("callJsBridgeSource","2").build();
                }catch (Exception e){

                }

                // Null only when Uri.parse itself threw. If only the rebuild failed, the parsed
                // URI is used without the source param.
                if (uri == null) {
                    return;
                }

                LogUtils.d("quickjs invoke: " + url);

                final Message message = new Message();

                if (!TextUtils.isEmpty(url)) {
                    message.setUrl(url);
                    // The ID joins the URL with the current millisecond time, so the same URL sent
                    // twice within one millisecond gets the same ID.
                    message.setMessageID(url + System.currentTimeMillis());
                }
                if (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme() != null) {
                    message.setProtocol(uri.getScheme());
                }
                if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost() != null) {
                    message.setHost(uri.getHost());
                }
                if (!TextUtils.isEmpty(uri.getPath()) && uri.getPath() != null) {
                    message.setPath(uri.getPath());
                }
                if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment() != null) {
                    message.setFragment(uri.getFragment());
                }

                message.setInvokeFromQuickJs(true);

                HashMap<String, String> queryParams = new HashMap<>();
                for (String key : uri.getQueryParameterNames()){
                    // Blank names are skipped, and for a repeated name getQueryParameter keeps
                    // only its first value.
                    if (TextUtils.isEmpty(key))
                        continue;

                    queryParams.put(key, uri.getQueryParameter(key));
                }

                message.setQueryMap(queryParams);
                JsBridgeFragment bridgeFragment=null;
                // Polls every 200 ms until the top activity is a resumed BaseJsBridgeActivity
                // whose first JsBridgeFragment is also resumed. There is no time limit; an interrupt
                // (MiniAppQuickJS.clean when the mini app is removed) ends the call.
                for (;;){
                    Activity topActivity = TopActivityProvider.getInstance().getTopActivity();
                    if (!(topActivity instanceof BaseJsBridgeActivity)){
                        //留给系统缓冲
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }

                    BaseJsBridgeActivity activity = (BaseJsBridgeActivity) topActivity;
                    if (activity.getLifecycle().getCurrentState()!= Lifecycle.State.RESUMED){
                        //留给系统缓冲
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }

                    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                    if(fragments.isEmpty()){
                        //留给系统缓冲
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }

                    // Takes the first JsBridgeFragment in manager order. If that one is not
                    // resumed, later ones are not tried and the loop sleeps and checks again.
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof JsBridgeFragment){
                            bridgeFragment= (JsBridgeFragment) fragment;
                            break;
                        }
                    }

                    if (bridgeFragment !=null && bridgeFragment.getLifecycle().getCurrentState()== Lifecycle.State.RESUMED)
                        break;
                    else {

                        //留给系统缓冲
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }

                // Collects the handler map of whichever web view type the fragment holds. If
                // neither onDetect runs, the map stays empty and the call is dropped without an
                // error.
                final Map<String, IBridgehandler> handlers = new HashMap<>();

                MaiaWebViewProvider.getInstance().detect(bridgeFragment.getWebView(), new MaiaWebViewProvider.DetectInterceptAdapter(){
                    @Override
                    public void onDetect(BridgeX5WebView bridgeX5WebView) {
                        handlers.putAll(bridgeX5WebView.getQuickJsHandlers());
                    }

                    @Override
                    public void onDetect(BridgeWebView bridgeAndroidWebView) {
                        handlers.putAll(bridgeAndroidWebView.getQuickJsHandlers());
                    }
                });

                IBridgehandler bridgehandler = handlers.get(uri.getHost());
                if (bridgehandler != null) {
                    bridgehandler.handler(message);
                }

                // Recorded with source 2 whether or not a handler was found.
                MiniAppStatistics.miniAppJSBridge(bridgeFragment.getAppkey(), bridgeFragment.getWebType(), "2", bridgeFragment.getStartSource(), bridgeFragment.getUrl());
                } catch (Exception e) {
                    Log.e(MiniAppLifeCycle.TAG, "quickjs invoke failed: " + url, e);
                }

            }
        });



    }


    /**
     * String.valueOf logs a null message as the text null instead of failing.
     */
    @JavascriptInterface
    public void log(String msg){

        Log.i(MiniAppLifeCycle.TAG,String.valueOf(msg));
    }

}
