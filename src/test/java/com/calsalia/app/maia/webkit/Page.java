package com.calsalia.app.maia.webkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calsalia.app.maia.webkit.common.PageManager;
import com.calsalia.app.maia.webkit.ui.activity.BaseJsBridgeActivity;
import com.calsalia.app.maia.webkit.ui.fragment.JsBridgeFragment;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Launcher;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web page opened by the app, with the test playing the page's part: bridge URLs go to the page's WebViewClient
 * (WebResourceRequest form), page events to its clients, and the {@code javascript:} replies are read back.
 * Test classes using it need {@code @Config(shadows = Page.Scripts.class)}.
 */
public final class Page {

    /** Keeps every {@code javascript:} the container loads (the real WebView runs it and stays on its page). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        final List<String> scripts = Collections.synchronizedList(new ArrayList<>());
        final List<String> loads = Collections.synchronizedList(new ArrayList<>());
        /** The loaded page's {@code <title>}, as the engine reads it (the plain shadow answers the URL). */
        public String title;

        /** The non-script URLs loaded so far. */
        public List<String> loaded() {
            return new ArrayList<>(loads);
        }

        @Implementation
        @Override
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url != null && url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            } else {
                loads.add(url);
                super.loadUrl(url, headers);
            }
        }
    }

    public final BaseJsBridgeActivity activity;
    public final JsBridgeFragment fragment;
    public final BridgeWebView webView;

    private Page(BaseJsBridgeActivity activity) {
        this.activity = activity;
        this.fragment = activity.mFragment;
        this.webView = (BridgeWebView) fragment.getWebView();
        shadowOf(activity).setIsTaskRoot(false); // opened over the app's own screens
    }

    /** Signs in as a 项目经理 (13800000001, first role) and taps the home tab's "通讯录" entry. */
    public static Page openFromHome() throws Exception {
        return openFrom(signIn());
    }

    /** Starts the app and signs in as a 项目经理 (13800000001, first role); returns the home screen. */
    public static Activity signIn() throws Exception {
        PageManager pages = PageManager.getInstance();
        pages.pop(pages.currentStackSize(), true); // web pages an earlier test left open (the app's singletons outlive a test)
        return Launcher.signIn("13800000001", 0);
    }

    /** Taps the home tab's "通讯录" entry of the home screen: the app opens the phone book page. */
    public static Page openFrom(Activity main) throws Exception {
        tapText(main, "通讯录");
        return next();
    }

    /** The web page the step opens: the start of a JsBridge page, passing over other starts (e.g. of the home screen). */
    public static Page next() throws Exception {
        Activity activity = Launcher.launch(Await.started("a web page", Page::webPage));
        assertTrue("not a web page: " + activity, activity instanceof BaseJsBridgeActivity);
        return new Page((BaseJsBridgeActivity) activity);
    }

    private static boolean webPage(Intent started) {
        try {
            return BaseJsBridgeActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Waits for the page this step started for a result (camera, picker...): the newest that matches, passing over others. */
    public ShadowActivity.IntentForResult startedForResult(String what, Predicate<Intent> caused) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Await.until(what, () -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (caused.test(next.intent)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the showing dialog that shows this text (the step's own, passing over others, e.g. the home screen's). */
    public static Dialog dialog(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        Await.until("the dialog showing " + text, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog dialog = shown.get(i);
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the list item (or the view) showing this text, once it shows. */
    public static void tapText(Activity activity, String text) throws InterruptedException {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the clickable view (or its clickable parent) showing this text under root, e.g. a dialog's decor view. */
    public static void tapText(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        Await.until(text, () -> (found[0] = find(root, text)) != null);
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The page navigates to this URL; returns whether the container took it over (bridge call, tel:, ...). */
    public boolean go(String url) {
        boolean taken = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url));
        idle();
        return taken;
    }

    /** A main-frame GET request for this URL, as the engine hands it to the clients. */
    public static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Sends {@code baiduboxlite://<call>&callback=<cb>} (or {@code ?callback=}) and returns the reply to cb. */
    public JSONObject call(String call) throws InterruptedException {
        String cb = "cb" + scripts().size() + "_" + System.nanoTime() % 1000;
        go("baiduboxlite://" + call + (call.contains("?") ? "&" : "?") + "callback=" + cb);
        return reply(cb);
    }

    /** Waits for the reply to the JS function {@code cb} and returns its JSON argument. */
    public JSONObject reply(String cb) throws InterruptedException {
        String[] found = new String[1];
        Await.until("the reply to " + cb, () -> (found[0] = lastCall(cb)) != null);
        return JSON.parseObject(found[0]);
    }

    /** The argument of the last call of the JS function {@code fn} so far (quotes taken off), or null. */
    public String lastCall(String fn) {
        List<String> all = scripts();
        for (int i = all.size() - 1; i >= 0; i--) {
            String js = all.get(i);
            if (js.startsWith(fn + "(")) {
                String arg = js.substring(fn.length() + 1, js.length() - 1);
                return arg.startsWith("'") ? arg.substring(1, arg.length() - 1).replace("\\'", "'").replace("\\\\", "\\") : arg;
            }
        }
        return null;
    }

    /** Every script the container ran in this page, in order. */
    public List<String> scripts() {
        return new ArrayList<>(((Scripts) Shadow.extract(webView)).scripts);
    }

    /** Every (non-script) URL the container loaded in this page, in order. */
    public List<String> loads() {
        return ((Scripts) Shadow.extract(webView)).loaded();
    }

    // ------------------------------------------------------------ page events, as the engine sends them

    public void started(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        idle();
    }

    public void finished(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    public void title(String title) {
        ((Scripts) Shadow.extract(webView)).title = title;
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        idle();
    }

    public void progress(int progress) {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, progress);
        idle();
    }

    /** The page's load failed (a network error: negative codes such as -2 host not found). */
    public void error(int code, String description) {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(webView.getUrl()), new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        });
        idle();
    }

    /** The page's server answered with this HTTP status. */
    public void httpError(int status) {
        WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", status, "HTTP " + status,
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(webView.getUrl()), response);
        idle();
    }

    /** The system's part once the page has finished: it stops and destroys the activity. */
    public void destroy() {
        android.app.Instrumentation system = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread())
                .getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        idle();
    }

    /** The next activity started with this action (an outside app: dialer, browser...), passing over others; or null. */
    public static android.content.Intent startedWith(String action) {
        android.content.Intent intent;
        do {
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /** The title bar's title. */
    public String titleText() {
        return fragment.titleBar.getTitleText();
    }

    public List<String> texts() {
        return Launcher.visibleTexts(activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
