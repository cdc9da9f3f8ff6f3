/*
 * Checks the home tab's sections for a manager with and without a project board, for a worker and
 * for a visitor, each signed in through Launcher. Sections are told apart by their adapter view
 * types in the rv_home list of the fragment tagged f0. sections lays the whole list out in a tall
 * fixed box, and item and view then find a section and a view inside it. Taps are checked by the
 * start intents they request: assertWebPage matches the url extra of JsBridgeActivity, and
 * newIntent hands a MainActivity intent back to the running activity.
 */
package com.calsalia.app.yiguan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.data.block.LoginBlock;
import com.calsalia.app.yiguan.ui.activity.EnterPriseAuthActivity;
import com.calsalia.app.yiguan.ui.activity.MainActivity;
import com.calsalia.library.baselib.ext.MmkvExtKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab (HomeFragment and HomeMainAdapter's providers) by role, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void managerHomeAndCachedHomeWhenRequestFails() throws Exception {
        // The second argument chooses the sign-in variant. With 0 the list has seven sections and
        // no type 3, the board that the sign-in with 1 adds.
        Activity main = Launcher.signIn("13800000001", 0); // BM2: no project board
        RecyclerView home = home(main, 7);
        assertEquals(Arrays.asList(1, 2, 4, 5, 10, 11, 12), sections(home));
        List<String> texts = texts(home);
        for (String shown : new String[] {"扫码签到", "通讯录", "我的工作台", "语音播报", "关注的项目", "滨江花园一期", "考勤率",
                "查看完整榜单", "查看更多热点"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertEquals("2", this.<TextView>view(home, 2, R.id.tv_work_wait_count).getText().toString()); // pending tasks
        assertEquals("1", this.<TextView>view(home, 2, R.id.tv_work_warning_count).getText().toString()); // unread risk

        // the next start of the page while the backend cannot be reached shows the home data kept from the last answer
        assertTrue(MmkvExtKt.getMmkv().decodeString("home_fragment_info_cache").contains("滨江花园一期"));
        // With the server stopped, the requests of the new MainActivity fail, so its seven
        // sections can only come from the home_fragment_info_cache entry checked above.
        BackendServer.stop();
        Activity offline = Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView cached = home(offline, 7);
        assertEquals(Arrays.asList(1, 2, 4, 5, 10, 11, 12), sections(cached));
        assertTrue(texts(cached).contains("滨江花园一期"));
    }

    @Test
    public void projectBoardAndTaps() throws Exception {
        Activity main = Launcher.signIn("13800000001", 1); // BM3: with the project board
        RecyclerView home = home(main, 8);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 10, 11, 12), sections(home));
        List<String> board = texts(item(home, 3));
        assertTrue(board.toString(), board.containsAll(Arrays.asList("项目看板", "在建项目", "东湖写字楼")));
        // 平均偏差率: the board's average progress rate (the stand-in's projects average 25), not its risk count
        assertEquals("25%", this.<TextView>view(home, 3, R.id.tv_average_rate_value).getText().toString());
        // Read once, because several expected URLs end in this token.
        String token = MmkvExtKt.getMmkv().decodeString("user_access_token");

        // workbench counts open the message tab on tasks, then on risks
        view(home, 2, R.id.ll_work_wait).performClick();
        // The tap only asks for a start of MainActivity with SELECT_INDEX 3. The running instance
        // has to receive that intent before its pager moves to page 3.
        newIntent(main, 3);
        ViewPager2 tabs = main.findViewById(R.id.vp2_home);
        assertEquals(3, tabs.getCurrentItem());
        view(home, 2, R.id.ll_work_warning).performClick();
        newIntent(main, 3);
        // The message page is the fragment tagged f3 and has its own pager. The risk tap should
        // move that pager to page 1.
        ViewPager2 messages = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f3").requireView()
                .findViewById(R.id.vp2_message);
        Await.until("the risk list", () -> messages.getCurrentItem() == 1);

        // head button (H5 as given), banner, starred project, board, rank list, find-more: the web container with the URL built
        click(item(home, 1), "扫码签到");
        // The head button's URL is used as given, with no token appended. Launching the intent
        // checks that it really opens JsBridgeActivity.
        assertEquals(JsBridgeActivity.class, Launcher.launch(assertWebPage("https://portal.example/fe-workers/sign")).getClass());
        clickParentOf(view(home, 4, R.id.banner_img));
        assertWebPage("https://h5.example/banner/1?token=" + token);
        clickParentOf(view(home, 5, R.id.tv_title));
        assertWebPage("https://portal.example/fe-admin/project/3003?projectId=3003");
        item(home, 3).performClick();
        assertWebPage("https://portal.example/fe-admin/projectBoard?token=" + token + "&h5Back=1");
        view(home, 10, R.id.tv_find_more).performClick();
        assertWebPage("https://portal.example/fe-admin/rank/attendance?token=" + token);
        clickParentOf(view(home, 11, R.id.tv_title));
        assertWebPage("https://h5.example/hot/1?id=1");
        // Checking the course button switches what the bottom "more" link of section 11 opens,
        // from the hot list to the course page.
        this.<RadioGroup>view(home, 11, R.id.rg_indicator).check(R.id.rb_course);
        view(home, 11, R.id.tv_bottom_more).performClick();
        assertWebPage("https://h5.example/course?token=" + token);

        // the WeChat mini-program entry goes to the served WeChat OpenSDK, which finds no WeChat on this device
        click(item(home, 1), "友工维保");
        assertEquals("请安装登录微信后使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workerAndVisitorHome() throws Exception {
        Activity worker = Launcher.signIn("13800000002", 0); // BW1: time-space banner and auction
        RecyclerView home = home(worker, 5);
        assertEquals(Arrays.asList(1, 7, 9, 11, 12), sections(home));
        assertTrue(texts(item(home, 7)).contains("让项目管理更简单"));
        view(home, 9, R.id.iv_zhi_pai).performClick();
        assertWebPage("https://h5.example/zp?token=" + MmkvExtKt.getMmkv().decodeString("user_access_token"));

        // a user with no role signs in as a visitor: visit banner, company-auth card, auction
        LoginBlock.INSTANCE.loginOut();
        Activity visitor = Launcher.signInVisitor("13800000003");
        assertEquals(MainActivity.class, visitor.getClass());
        RecyclerView visitorHome = home(visitor, 5);
        assertEquals(Arrays.asList(6, 8, 9, 11, 12), sections(visitorHome));
        assertTrue(texts(item(visitorHome, 6)).contains("让项目管理更简单"));
        view(visitorHome, 8, R.id.tv_company_auth).performClick();
        // Only the start request for EnterPriseAuthActivity is awaited; that activity is not
        // launched.
        Await.started(EnterPriseAuthActivity.class);
    }

    /** The home list once it holds the expected number of sections. */
    private static RecyclerView home(Activity main, int sections) throws InterruptedException {
        Fragment home = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f0");
        RecyclerView list = home.requireView().findViewById(R.id.rv_home);
        // Waits on the adapter's item count, which follows the loaded data whether or not the rows
        // have been laid out yet.
        Await.until(sections + " home sections", () -> list.getAdapter().getItemCount() == sections);
        return list;
    }

    /** The section types, laid out whole (the screen shows only the top ones). */
    private static List<Integer> sections(RecyclerView list) {
        // An exact 720 by 20,000 pixel box gives the list room to lay out every section as a
        // child, not only those a screen's height would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20_000);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
        }
        return types;
    }

    private static View item(RecyclerView list, int type) {
        // Lays the list out first so later sections exist as children, then returns the first
        // child of that type. It fails the test if the type is absent.
        sections(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no section " + type);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(RecyclerView list, int type, int id) {
        // The id is looked up only inside that section. A null result fails the test here rather
        // than at the later click.
        T view = item(list, type).findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Starts the activity intent that a tap asked for into the running MainActivity (singleTask). */
    private static void newIntent(Activity main, int tab) throws InterruptedException {
        // Only a MainActivity intent whose SELECT_INDEX equals tab matches. The default of -1
        // keeps intents without the extra from matching tab 0.
        Intent intent = Await.started("MainActivity on tab " + tab, i -> MainActivity.class.getName().equals(i.getComponent().getClassName())
                && i.getIntExtra(MainActivity.SELECT_INDEX, -1) == tab);
        // Delivers the intent to the existing activity as onNewIntent, as singleTask would,
        // instead of creating a second MainActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
    }

    /** Waits for the web container's start with this URL, passing over other starts (e.g. late ones of earlier steps). */
    static Intent assertWebPage(String url) throws InterruptedException {
        // The URL must match the extra exactly, including any token and query, so a mismatch only
        // times out the wait.
        return Await.started("the web page " + url, i -> JsBridgeActivity.class.getName().equals(i.getComponent().getClassName())
                && url.equals(i.getStringExtra("url")));
    }

    private static void click(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        assertFalse("no " + text, found.isEmpty());
        // Takes the first match in depth-first order, which is the earliest one in the view tree.
        clickParentOf(found.get(0));
    }

    private static void clickParentOf(View view) {
        // Climbs through parents while they are Views and stops at the root. The first view with a
        // click listener gets the tap, because a label usually sits inside a clickable row.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    private static void find(View view, String text, List<View> found) {
        // contentEquals compares characters, so styled or spanned text matches the plain string
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE or INVISIBLE views are skipped together with all their children, so hidden sections
        // add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so that only shown words are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
