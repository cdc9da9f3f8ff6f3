/*
 * Exercises the enterprise authentication form as a visitor reaches it from MainActivity. The
 * first test fills and submits the form, then checks that the result page opens, the form closes,
 * and the backend holds one application with the typed name, contact and phone. Its back-home link
 * must start MainActivity on tab 0, and a fresh result page's done button only closes it. The
 * second test covers the checks around sending. An empty field keeps the button disabled, a
 * malformed number is refused locally with no request, and a number the backend refuses brings a
 * failure toast and leaves the form open.
 */
package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Enterprise authentication, opened as the home company-auth card opens it for a visitor. */
@RunWith(RobolectricTestRunner.class)
public class EnterPriseAuthActivityTest {

    /**
     * The visitor's number: it signs in, is expected prefilled in the phone field, and must come
     * back as the application's submitMobile.
     */
    private static final String VISITOR = "13800000003";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void visitorAppliesThenBackHome() throws Exception {
        Activity form = openForm();
        // The phone field already holds the signed-in number before anything is typed.
        assertEquals(VISITOR, text(form, R.id.et_enterprise_phone));
        fill(form, "示范建设集团", "王五", VISITOR);
        form.findViewById(R.id.btn_apply).performClick();

        Activity result = Await.activity(EnterPriseAuthResultActivity.class);
        assertEquals(EnterPriseAuthResultActivity.class, result.getClass());
        assertTrue(form.isFinishing());
        JsonArray kept = BackendServer.data().getAsJsonArray("enterpriseApplications");
        assertEquals(1, kept.size());
        JsonObject application = kept.get(0).getAsJsonObject();
        assertEquals("示范建设集团", application.get("enterpriseName").getAsString());
        assertEquals("王五", application.get("contacts").getAsString());
        assertEquals(VISITOR, application.get("submitMobile").getAsString());

        result.findViewById(R.id.tv_back_home).performClick();
        Intent home = Await.started("the home", i -> MainActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra(MainActivity.SELECT_INDEX, -1));
        assertTrue(result.isFinishing());

        // A new result page, not reached from the form, checks that its done button closes it and
        // starts nothing.
        Activity again = Launcher.launch(new Intent(result, EnterPriseAuthResultActivity.class));
        clickText(again.getWindow().getDecorView(), again.getString(R.string.done));
        assertTrue(again.isFinishing());
        assertNull(Launcher.nextStarted());
    }

    @Test
    public void formChecksAndRejectedApplication() throws Exception {
        Activity form = openForm();
        View apply = form.findViewById(R.id.btn_apply);
        fill(form, "示范建设集团", "", VISITOR);
        assertFalse(apply.isEnabled()); // a field left empty

        // The request count is taken before the click; the same count afterwards proves the bad
        // number was stopped before any network call.
        int before = BackendServer.requests().size();
        fill(form, "示范建设集团", "王五", "23800000003");
        apply.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackendServer.requests().size());

        fill(form, "示范建设集团", "王五", "1380000"); // the stand-in rejects it
        apply.performClick();
        // The refusal comes back asynchronously, so the toast is polled instead of read at once.
        Await.until("the failure toast", () -> "提交申请失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, BackendServer.data().getAsJsonArray("enterpriseApplications").size());
        assertFalse(form.isFinishing());
    }

    /** The visitor signs in (no role to pick) and, from MainActivity, opens the form as the card does. */
    private static Activity openForm() throws Exception {
        // signInVisitor returns the activity it lands on, which for a visitor must already be
        // MainActivity, with no role step between.
        Activity next = Launcher.signInVisitor(VISITOR);
        assertEquals(MainActivity.class, next.getClass());
        next.startActivity(new Intent(next, EnterPriseAuthActivity.class)); // HomeCompanyAuthProvider's toStartActivity
        Activity form = Await.activity(EnterPriseAuthActivity.class);
        assertEquals(EnterPriseAuthActivity.class, form.getClass());
        return form;
    }

    private static void fill(Activity form, String name, String contact, String phone) {
        ((EditText) form.findViewById(R.id.et_enterprise_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_enterprise_connector)).setText(contact);
        ((EditText) form.findViewById(R.id.et_enterprise_phone)).setText(phone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every TextView in the tree whose text equals the given one, walking children
     * depth-first; it does not stop at the first match, so repeated labels would each be clicked.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
