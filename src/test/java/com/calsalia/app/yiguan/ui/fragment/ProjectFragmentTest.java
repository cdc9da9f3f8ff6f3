/*
 * Drives the project tab of MainActivity against the local test backend: the list and its sort,
 * type and self-built filters; deleting a project; a project's web page; a role that can create
 * projects when the type request fails; and a visitor's empty state. projectTab finds the page by
 * fragment tag f1, and pick taps spinner items by label. awaitTitles compares the attached rows'
 * titles in order, so each filter step waits until exactly the expected projects show.
 */
package com.calsalia.app.yiguan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.calsalia.app.maia.webkit.ui.activity.JsBridgeActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.ui.activity.EnterPriseAuthActivity;
import com.calsalia.common.view.spinner.MySpinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The project tab from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFragmentTest {

    /**
     * The first role's two projects. The list starts as A, B and becomes B, A when sorted by start
     * time.
     */
    private static final String A = "滨江花园一期", B = "城北商业中心";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void listFiltersDeleteAndProjectPage() throws Exception {
        View tab = projectTab(Launcher.signIn("13800000001", 0)); // BM2
        RecyclerView list = tab.findViewById(R.id.rv_project);
        awaitTitles(list, A, B);
        // The create button stays hidden for this role, while the BM3 role in the next test sees
        // it.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_create_project).getVisibility());

        pick(tab.findViewById(R.id.sp_sort_type), "开始时间"); // sortType 1: by start date
        awaitTitles(list, B, A);
        MySpinner types = tab.findViewById(R.id.sp_business_type);
        // The first item is the spinner's label. Picking it again clears the type filter, which
        // brings both projects back.
        assertEquals(List.of("项目类型", "住宅", "商业", "写字楼"), types.getItems());
        pick(types, "商业");
        awaitTitles(list, B);
        pick(types, "项目类型");
        awaitTitles(list, B, A);

        tab.findViewById(R.id.ll_build_project).performClick(); // self-build only
        assertTrue(((CheckBox) tab.findViewById(R.id.cb_auto_build)).isChecked());
        awaitTitles(list, A);
        tab.findViewById(R.id.ll_build_project).performClick();
        assertFalse(((CheckBox) tab.findViewById(R.id.cb_auto_build)).isChecked());
        // Unchecking restores both projects in the start-time order that is still selected.
        awaitTitles(list, B, A);

        // The rows are B then A at this point, so child 1 is A.
        list.getChildAt(1).findViewById(R.id.iv_rubbish).performClick(); // A was made by this user
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该项目吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTitles(list, B);
        // Once the positive button is tapped, the backend's project data must no longer contain
        // A's name.
        assertTrue(BackendServer.data().getAsJsonArray("projects").toString().indexOf(A) < 0);

        // Only B remains, at child 0. Its tap must open the web container on this exact URL, and
        // launching that intent lets the test check the activity class.
        list.getChildAt(0).performClick();
        Activity page = Launcher.launch(HomeFragmentTest.assertWebPage("https://portal.example/fe-admin/project/3002"));
        assertEquals(JsBridgeActivity.class, page.getClass());
    }

    @Test
    public void bm3CreatesProjectWithBuiltInTypesWhenTypeListFails() throws Exception {
        BackendServer.data().remove("businessTypes"); // the type list comes back without data: the request fails
        View tab = projectTab(Launcher.signIn("13800000001", 1)); // BM3
        awaitTitles(tab.findViewById(R.id.rv_project), "东湖写字楼");
        MySpinner types = tab.findViewById(R.id.sp_business_type);
        // The fallback list has six items. Its first is a sort label ("项目排序"), not the type label
        // the backend's list starts with.
        Await.until("the built-in types", () -> types.getItems() != null && types.getItems().size() == 6);
        assertEquals(List.of("项目排序", "住宅", "商业", "写字楼", "地下室", "其他"), types.getItems());

        TextView create = tab.findViewById(R.id.tv_create_project);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        // The URL ends in a bare "?", so the exact match allows no query parameters after it.
        Activity page = Launcher.launch(HomeFragmentTest.assertWebPage("https://portal.example/fe-admin/roles/BM3/createBid?"));
        assertEquals(JsBridgeActivity.class, page.getClass());
    }

    @Test
    public void visitorEmptyStateOpensEnterpriseAuth() throws Exception {
        View tab = projectTab(Launcher.signInVisitor("13800000003")); // VISITOR: no roles
        View empty = tab.findViewById(R.id.ll_empty_view);
        Await.until("the empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty_notice).getVisibility());
        TextView certificate = tab.findViewById(R.id.tv_certificate);
        assertTrue(certificate.isShown());
        assertEquals("企业认证", certificate.getText().toString());
        certificate.performClick();
        assertEquals(EnterPriseAuthActivity.class, Await.activity(EnterPriseAuthActivity.class).getClass());
    }

    /** Taps the project tab of MainActivity; returns the tab's page. */
    static View projectTab(Activity main) throws Exception {
        // The tab is reached by clicking the navigation item's view. The fragment appears later,
        // so the wait comes before requireView, which throws while no view exists.
        main.findViewById(R.id.navigation_project).performClick();
        Await.until("the project page", () -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f1") != null);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f1").requireView();
    }

    /** Opens the spinner's drop-down and taps the item shown with this label. */
    private static void pick(MySpinner spinner, String label) {
        // expand opens the drop-down so the list holds the items. Each item is compared through
        // String.valueOf, and the match is clicked with a null view and its position as id. An
        // absent label fails the test.
        spinner.expand();
        ListView items = spinner.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    private static void awaitTitles(RecyclerView list, String... titles) throws InterruptedException {
        Await.until("the projects " + List.of(titles), () -> titles(list).equals(List.of(titles)));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows the RecyclerView currently has attached are read, each through its
            // tv_title.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
