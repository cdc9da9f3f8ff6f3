/*
 * Exercises the message tab of MainActivity: the unread badge, tab titles with counts, the Dxc
 * floating layer, ignoring and dealing with tasks, paged risks with refresh and load-more,
 * notices, and a visitor's empty pages. Each test signs in through Launcher, taps
 * navigation_message, and reaches the message fragment (tag f3) and its child pages (tags f0 to
 * f2) through the fragment managers. Requests are checked by path suffix in
 * BackendServer.requests(). Before a pull, the server's data JSON is edited in place to add or
 * break rows.
 */
package com.calsalia.app.yiguan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.calsalia.app.maia.base.biz.service.DxcService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.dxc.service.DxcServiceImpl;
import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.app.yiguan.viewmodel.MainViewModel;
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message tab from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void resetMessageTab() {
        MainActivity.Companion.setMessageSelected(0); // as in a new process (another test's workbench tap may have set it)
    }

    @Test
    public void countsBadgeDxcAndTaskIgnoreOrDeal() throws Exception {
        Activity main = Launcher.signIn("13800000001", 0);
        Await.until("the unread badge", () -> main.findViewById(R.id.tv_badge_dot) != null); // 3 unread
        Fragment message = messageTab(main);
        assertNull(main.findViewById(R.id.tv_badge_dot)); // the tab clears it
        TabLayout tabs = message.requireView().findViewById(R.id.tl_message);
        // The numbers in the titles are the counts of tasks and risks; the notices tab shows no
        // count.
        awaitTitles(tabs, "任务待办(2)", "风险预警(1)", "公告消息");
        DxcServiceImpl dxc = (DxcServiceImpl) RouteProvider.getInstance().getService(DxcService.class);
        // A set mFloatingLayer is the sign that the Dxc strip is shown. Going back to the home tab
        // later must clear it again.
        Await.until("the Dxc strip", () -> dxc.mFloatingLayer != null);
        assertTrue(sent("/feedbackRecord/checkEvaluate"));
        assertFalse(sent("/paginateNotices/2/0") || sent("/paginateNotices/3/0")); // each kind loads when shown

        RecyclerView tasks = list(message, 0);
        Await.until("the tasks", () -> tasks.getChildCount() == 2);
        TextView ignore = tasks.getChildAt(0).findViewById(R.id.tv_ignore);
        assertEquals("忽略", ignore.getText().toString());
        // Marks the request log so only the requests made by the ignore are checked, in order: the
        // batch update, then a reload of notice 9001, then the counts.
        int before = BackendServer.requests().size();
        ignore.performClick();
        awaitTitles(tabs, "任务待办(1)", "风险预警(1)", "公告消息");
        List<String> sent = BackendServer.requests().subList(before, BackendServer.requests().size());
        assertTrue(sent.get(0).endsWith("/batchUpdNoticeRecords") && sent.get(1).endsWith("/getNoticeById/9001")
                && sent.get(2).endsWith("/getNoticeCountByCurrUser"));
        Await.until("the task handled", () -> tasks.getChildAt(0).findViewById(R.id.tv_deal_status).isShown());
        // The server's first notice must now hold dealStatus 2, so the ignore was stored and not
        // only shown.
        assertEquals(2, BackendServer.data().getAsJsonArray("notices").get(0).getAsJsonObject().get("dealStatus").getAsInt());

        TextView deal = tasks.getChildAt(1).findViewById(R.id.tv_deal);
        assertEquals("去处理", deal.getText().toString());
        deal.performClick();
        // The deal button opens the web container for that task's attendance page with project
        // 3002.
        Activity page = Launcher.launch(HomeFragmentTest.assertWebPage("https://portal.example/fe-admin/attendance/confirm?projectId=3002"));
        assertEquals(JsBridgeActivity.class, page.getClass());

        main.findViewById(R.id.navigation_home).performClick();
        Await.until("the Dxc strip gone", () -> dxc.mFloatingLayer == null);
    }

    @Test
    public void riskAndNoticeLoadWhenShownRefreshAndLoadMore() throws Exception {
        JsonArray notices = BackendServer.data().getAsJsonArray("notices");
        for (int i = 0; i < 50; i++) { // 51 risks: two pages of 50
            // Minutes 00 to 49 are zero-padded, so every added risk gets a distinct createTime on
            // the same morning.
            notices.add(notice(9100 + i, 2, "2026-11-01 08:" + String.format("%02d", i) + ":00"));
        }
        Fragment message = messageTab(Launcher.signIn("13800000001", 0));
        TabLayout tabs = message.requireView().findViewById(R.id.tl_message);
        awaitTitles(tabs, "任务待办(2)", "风险预警(51)", "公告消息");

        tabs.getTabAt(1).select();
        RecyclerView risks = list(message, 1);
        Await.until("the first page", () -> risks.getAdapter().getItemCount() == 50);
        assertTrue(sent("/paginateNotices/2/0"));
        assertFalse(sent("/paginateNotices/3/0"));
        SmartRefreshLayout risksLayout = (SmartRefreshLayout) risks.getParent();
        // Loading more after the first 50 rows should bring the one remaining risk and make 51
        // rows.
        pull(risksLayout, true);
        Await.until("the second page", () -> risks.getAdapter().getItemCount() == 51);

        notices.add(notice(9200, 2, "2026-12-16 08:00:00")); // a new risk: pull to refresh shows it on top
        pull(risksLayout, false);
        // Refreshing reloads only the first page, so the count falls from 51 back to 50, and the
        // new risk 9200 must head the list.
        Await.until("the refreshed list", () -> risks.getAdapter().getItemCount() == 50
                && "风险9200".equals(((TextView) risks.getChildAt(0).findViewById(R.id.tv_project)).getText().toString()));
        notices.add(JsonNull.INSTANCE); // a row the server can't read: loading more fails, the shown rows stay
        // A one-element array lets the lambda count how often getRiskData emits.
        int[] results = {0};
        ((RiskFragment) child(message, 1)).getMViewModel().getRiskData().observeForever(list -> results[0]++);
        pull(risksLayout, true);
        // observeForever first delivers the risk data already held, so the failed load-more is the
        // second call.
        Await.until("the failed page", () -> results[0] == 2);
        assertTrue(risks.isShown());
        assertFalse(Launcher.visibleTexts(message.requireActivity()).contains("暂无风险预警"));
        // Takes the unreadable row out of the server data again.
        notices.remove(notices.size() - 1);

        tabs.getTabAt(2).select();
        RecyclerView notes = list(message, 2);
        // The notices page holds a single notice, the maintenance message.
        Await.until("the notices", () -> notes.getChildCount() == 1);
        assertEquals("系统将于周六凌晨维护", ((TextView) notes.getChildAt(0).findViewById(R.id.tv_notice)).getText().toString());
    }

    @Test
    public void visitorSeesEmptyTextsAndNoBadge() throws Exception {
        Activity main = Launcher.signInVisitor("13800000003"); // VISITOR: no messages
        MainViewModel model = ((MainActivity) main).getMViewModel();
        Await.until("the unread count", () -> model.getUnReadMsgCount().getValue() != null);
        // A visitor's unread count is 0, and no badge view may exist.
        assertEquals(0, (int) model.getUnReadMsgCount().getValue());
        assertNull(main.findViewById(R.id.tv_badge_dot));
        Fragment message = messageTab(main);
        TabLayout tabs = message.requireView().findViewById(R.id.tl_message);
        String[] empty = {"暂无待办任务", "暂无风险预警", "暂无公告消息"};
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            // kind is the page's path, with kinds 1 to 3 taken in the order of the task, risk and
            // notice tabs.
            String text = empty[i], kind = "/paginateNotices/" + (i + 1) + "/0";
            Await.until(text, () -> sent(kind) && Launcher.visibleTexts(main).contains(text));
        }
    }

    /**
     * Builds an unread, unhandled notice of the given kind for user 1001, titled and worded from
     * its id.
     */
    private static JsonObject notice(int id, int kind, String time) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("userId", 1001);
        n.addProperty("kind", kind);
        n.addProperty("title", "风险" + id);
        n.addProperty("content", "预警内容" + id);
        n.addProperty("createTime", time);
        n.addProperty("read", false);
        n.addProperty("dealStatus", 0);
        return n;
    }

    /** The user's pull: down to refresh, or up to load more (after the last one has settled). */
    static void pull(SmartRefreshLayout layout, boolean more) {
        // autoLoadMore and autoRefresh must return true, so the first idle lets any earlier pull
        // settle, and the second lets this one run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(more ? layout.autoLoadMore() : layout.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static boolean sent(String path) {
        return BackendServer.requests().stream().anyMatch(r -> r.endsWith(path));
    }

    /** Taps the message tab of MainActivity; returns its page. */
    private static Fragment messageTab(Activity main) throws Exception {
        main.findViewById(R.id.navigation_message).performClick();
        FragmentActivity host = (FragmentActivity) main;
        // The message fragment is looked up by tag only after it exists, because tapping the tab
        // creates it later.
        Await.until("the message page", () -> host.getSupportFragmentManager().findFragmentByTag("f3") != null);
        return host.getSupportFragmentManager().findFragmentByTag("f3");
    }

    private static Fragment child(Fragment message, int position) throws InterruptedException {
        // The child pages live in the message fragment's own fragment manager, tagged f plus their
        // position.
        Await.until("message page " + position, () -> message.getChildFragmentManager().findFragmentByTag("f" + position) != null);
        return message.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView list(Fragment message, int position) throws InterruptedException {
        return child(message, position).requireView().findViewById(R.id.rv_layout);
    }

    private static void awaitTitles(TabLayout tabs, String... titles) throws InterruptedException {
        Await.until("the titles " + List.of(titles), () -> {
            for (int i = 0; i < titles.length; i++) {
                // A missing tab or any title that differs keeps the wait going. String.valueOf
                // turns a null tab text into "null" rather than throwing.
                if (tabs.getTabAt(i) == null || !titles[i].equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                    return false;
                }
            }
            return true;
        });
    }
}
