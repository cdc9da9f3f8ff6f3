/*
 * Drives the yiguan bridge end to end under Robolectric: openPage signs in, taps the home menu's
 * phone-book entry, launches the web container that tap started and finds its WebView, which every
 * test reuses through the page and webView fields. Each request goes through call, which hands a
 * URL to the page's WebViewClient and idles the main looper; reply reads the last javascript: URL
 * the WebView loaded, and parse unwraps it and checks its success status. The Backend rule
 * supplies the server data replies are compared with, and Phones supplies the device contacts.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity;
import com.calsalia.app.yiguan.ui.activity.MainActivity;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The "yiguan" JS bridge, called from a page that the home tab opened in the web container. The test plays the page's
 * JS: it sends the bridge URL to the page's WebViewClient and reads the javascript: reply the WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeHandlerTest {

    private Activity page;
    private WebView webView;

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void openPage() throws Exception {
        // The activity signIn returns holds the home menu searched below.
        Activity main = Launcher.signIn("13800000001", 0);
        // The menu is filled in after sign-in, so the test waits for the phone-book label before
        // trying to click it.
        Await.until("the home menu", () -> Launcher.visibleTexts(main).contains("通讯录"));
        click(main.getWindow().getDecorView(), "通讯录");
        // Await.started picks the started intent by its url extra, and Launcher.launch builds that
        // activity as the page under test.
        page = Launcher.launch(Await.started("the phone book", i -> String.valueOf(i.getStringExtra("url"))
                .startsWith("https://portal.example/fe-admin/phoneBook"))); // its page, not one the sign-in opened
        assertEquals(JsBridgeActivity.class, page.getClass());
        webView = find(page.getWindow().getDecorView());
    }

    @Test
    public void dataPathsReplyToThePage() throws Exception {
        // Each reply is read back through the callback name given in the request; getUserInfo must
        // echo the first backend user's mobile.
        assertEquals(BackendServer.data().getAsJsonArray("users").get(0).getAsJsonObject().get("mobile").getAsString(),
                reply("getUserInfo?callback=cb1", "cb1").getJSONObject("data").getString("mobile"));
        assertTrue(reply("getToken?callback=cb2", "cb2").getString("data").startsWith("at-"));
        assertEquals("BM2", reply("getRoleInfo?callback=cb3", "cb3").getJSONObject("data").getString("roleCode"));
        // isCurrentSchedule replies with the string "false", not a JSON boolean, so it is read
        // with getString.
        assertEquals("false", reply("isCurrentSchedule?callback=cb4", "cb4").getString("data"));

        // projectChanged carries no callback and gives no reply to read; the following getProject
        // shows the bridge kept the project across calls.
        call("projectChanged?project=" + Uri.encode("{\"id\":\"3001\",\"name\":\"示范工程一期\",\"tenantId\":501}"));
        assertEquals("示范工程一期", reply("getProject?callback=cb5", "cb5").getJSONObject("data").getString("name"));

        // saveData then getData round-trips a JSON value: {"step":2} comes back as an object, and
        // a key never saved gives an empty object rather than an error.
        assertTrue(reply("saveData?key=draft&value=" + Uri.encode("{\"step\":2}") + "&callback=cb6", "cb6").getBoolean("data"));
        assertEquals(2, reply("getData?key=draft&callback=cb7", "cb7").getJSONObject("data").getInt("step"));
        assertEquals(0, reply("getData?key=unknown&callback=cb8", "cb8").getJSONObject("data").length());
        assertTrue(reply("saveData?key=memo&value=hello&callback=cb9", "cb9").getBoolean("data"));
        assertEquals("hello", reply("getData?key=memo&callback=cb10", "cb10").getString("data")); // a plain string, not JSON
    }

    @Test
    public void contactsAskPermissionThenReplyMobilesSorted() throws Exception {
        // The app's contacts query reaches Phones because it is registered under the contacts
        // authority.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        assertEquals("false", reply("getReadContactsPermission?callback=cb1", "cb1").getString("data"));

        // Without the permission, getContacts asks for it instead of replying, so the reply is
        // checked only after the result is delivered.
        call("getContacts?callback=cb2");
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Granting in the shadow application first lets the app's later permission check pass; the
        // 0 in the result array is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS); // the user allows
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        // The contacts reply arrives asynchronously, so the test waits until the WebView loads the
        // cb2 callback.
        Await.until("the contacts", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb2("));
        JSONArray contacts = parse(shadowOf(webView).getLastLoadedUrl(), "cb2").getJSONArray("data");
        assertEquals(2, contacts.length()); // the landline is left out
        // Entries are sorted by pinyin: lisi sorts before zhangsan, so 李四 comes first.
        assertEquals("13900000003", contacts.getJSONObject(0).getString("phone")); // "+86" and spaces stripped
        assertEquals("李四", contacts.getJSONObject(0).getString("name"));
        // Each entry carries its full pinyin and its initials: 李四 gives ls, and 张三 gives zhangsan.
        assertEquals("ls", contacts.getJSONObject(0).getString("pinyinFirstLetter"));
        assertEquals("zhangsan", contacts.getJSONObject(1).getString("pinyin"));

        // After the grant, the same check replies "true".
        assertEquals("true", reply("getReadContactsPermission?callback=cb3", "cb3").getString("data"));
    }

    @Test
    public void navigationAndSpeech() throws Exception {
        // openNewWeb takes its target as URL-encoded JSON; the url and title reach the started
        // container as the url and titleText extras.
        call("openNewWeb?jumpInfo=" + Uri.encode("{\"url\":\"https://portal.example/fe-admin/notice\",\"isH5Title\":false,\"title\":\"公告\"}"));
        Intent web = Await.started("the notice", i -> "https://portal.example/fe-admin/notice".equals(i.getStringExtra("url")));
        assertEquals(JsBridgeActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.example/fe-admin/notice", web.getStringExtra("url"));
        assertEquals("公告", web.getStringExtra("titleText"));
        call("jumpAppHome");
        assertEquals(MainActivity.class.getName(), Await.started(MainActivity.class).getComponent().getClassName());
        // jumpAppLogin hands its callback name to the login screen as the callback extra instead
        // of replying at once.
        call("jumpAppLogin?callback=cb1");
        Intent login = Await.started(LoginByAuthCodeActivity.class);
        assertEquals(LoginByAuthCodeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("cb1", login.getStringExtra("callback"));

        // The engine speaks only after its init listener reports success, so the test fires onInit
        // itself; the cb2 reply comes when the speech ends.
        call("startPlayTTS?token=t&taskId=9&content=" + Uri.encode("今日有三项任务") + "&callback=cb2");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the system's engine is bound
        Await.until("the end of the speech", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb2("));
        assertEquals("今日有三项任务", shadowOf(tts).getLastSpokenText());
        JSONObject done = parse(shadowOf(webView).getLastLoadedUrl(), "cb2").getJSONObject("data");
        // taskId comes back as the string "9" taken from the query.
        assertEquals("9", done.getString("taskId"));
        assertTrue(done.getBoolean("finished"));
        // stopPlayTTS has no callback; its effect is read from the engine's stopped state.
        call("stopPlayTTS");
        assertTrue(shadowOf(tts).isStopped());
    }

    /** Sends a bridge URL to the page's WebViewClient as the page's JS does (the scheme of the WebKit config). */
    private void call(String pathAndQuery) {
        // The scheme and the yiguan host form the bridge prefix; the bridge method is the path and
        // its arguments are the query.
        Uri url = Uri.parse("baiduboxlite://yiguan/" + pathAndQuery);
        // Only getUrl carries data; the other methods return fixed values for a plain GET outside
        // the main frame.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Idling the main looper runs the work the bridge posted, so a reply is loaded before
        // reply reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject reply(String pathAndQuery, String callback) throws Exception {
        call(pathAndQuery);
        // Reads the reply right after call, so it suits only bridge methods that answer during
        // that idle.
        return parse(shadowOf(webView).getLastLoadedUrl(), callback);
    }

    /** The answer in javascript:callback('{"data":...,"status":"0"}'), checked to be a success. */
    private static JSONObject parse(String js, String callback) throws Exception {
        assertTrue(js, js.startsWith("javascript:" + callback + "('") && js.endsWith("')"));
        // 13 is the length of "javascript:" (11) plus "(" and the opening quote; e.g. callback cb1
        // starts the JSON at index 16, and the last 2 characters, "')", are dropped.
        JSONObject answer = new JSONObject(js.substring(callback.length() + 13, js.length() - 2));
        // A status other than "0" fails the test, so every reply checked here must be a success.
        assertEquals("0", answer.getString("status"));
        return answer;
    }

    /**
     * Searches depth-first for a TextView with exactly this text, then walks up its parents to the
     * first one with a click listener and clicks it. If that TextView has no clickable ancestor
     * the search goes on with later views; false means nothing was clicked.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null if there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The phone's contacts, as the system contacts provider lists their numbers. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI, projection or selection, gets the same four rows in
            // number and display-name columns: a dashed mobile, a landline, a +86 mobile with
            // spaces and a nameless mobile.
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            rows.addRow(new Object[] {"138-0000-0001", "张三"});
            rows.addRow(new Object[] {"010-62345678", "王五"});
            rows.addRow(new Object[] {"+86 139 0000 0003", "李四"});
            rows.addRow(new Object[] {"13700000005", null}); // a contact without a name is left out, not the others
            return rows;
        }

        /**
         * The remaining methods do nothing, since the test only reads contacts.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
