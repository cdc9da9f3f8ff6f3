/*
 * Drives the team tab against the local test backend, checking which role rows each sign-in shows
 * and where a row tap leads. teamList finds the page by fragment tag f2 and returns its
 * rv_team_manager list. awaitRoles waits until the attached rows' tv_role_name texts equal the
 * expected list, order included. A role with teams sees the backend's rows and opens the team web
 * page; a failed team request or a visitor gets DEFAULT_ROLES, whose rows open
 * EnterPriseAuthActivity.
 */
package com.calsalia.app.yiguan.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The team tab from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamFragmentTest {

    /**
     * The rows expected when no team data can be used. The second one differs from the backend's
     * list ("劳务管理员").
     */
    private static final List<String> DEFAULT_ROLES = List.of("项目经理", "施工员", "班组长");

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void teamListOpensTeamPage() throws Exception {
        RecyclerView list = teamList(Launcher.signIn("13800000001", 0)); // BM2 of tenant 501
        awaitRoles(list, List.of("项目经理", "劳务管理员", "班组长"));
        list.getChildAt(0).performClick();
        // The first row must open this exact URL, query string included.
        Activity page = Launcher.launch(HomeFragmentTest.assertWebPage("https://admin.example/fe-admin/roles/manage/pmList"
                + "?invitationType=4&rightIsBtn=1&rightBtnText=添加成员&rightBtnIcon=plus"));
        assertEquals(JsBridgeActivity.class, page.getClass());
    }

    @Test
    public void bwRoleGetsDefaultRolesOnFailureAndEnterpriseAuth() throws Exception {
        RecyclerView list = teamList(Launcher.signIn("13800000002", 0)); // BW1 of tenant 501
        awaitRoles(list, List.of("项目经理", "劳务管理员", "班组长"));

        BackendServer.data().add("teams", new JsonPrimitive("broken")); // the stand-in now answers HTTP 500
        // The list's parent is the SmartRefreshLayout. A pull reloads the teams, and the failed
        // answer must replace the backend's rows with DEFAULT_ROLES.
        MessageFragmentTest.pull((SmartRefreshLayout) list.getParent(), false);
        awaitRoles(list, DEFAULT_ROLES);

        // Child 2 is the last default row. It leads to enterprise authentication, not to a web
        // page.
        list.getChildAt(2).performClick();
        assertEquals(EnterPriseAuthActivity.class, Await.activity(EnterPriseAuthActivity.class).getClass());
    }

    @Test
    public void visitorGetsDefaultRolesAndEnterpriseAuth() throws Exception {
        RecyclerView list = teamList(Launcher.signInVisitor("13800000003")); // VISITOR: no roles, no teams
        awaitRoles(list, DEFAULT_ROLES);
        // For a visitor, even the first default row leads to enterprise authentication.
        list.getChildAt(0).performClick();
        assertEquals(EnterPriseAuthActivity.class, Await.activity(EnterPriseAuthActivity.class).getClass());
    }

    /** Taps the team tab of MainActivity; returns its list. */
    private static RecyclerView teamList(Activity main) throws Exception {
        main.findViewById(R.id.navigation_team).performClick();
        FragmentActivity host = (FragmentActivity) main;
        // The fragment is created after the tap, so the wait for tag f2 comes before requireView.
        Await.until("the team page", () -> host.getSupportFragmentManager().findFragmentByTag("f2") != null);
        return host.getSupportFragmentManager().findFragmentByTag("f2").requireView().findViewById(R.id.rv_team_manager);
    }

    private static void awaitRoles(RecyclerView list, List<String> roles) throws InterruptedException {
        Await.until("the roles " + roles, () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_role_name)).getText().toString());
            }
            return shown.equals(roles);
        });
    }
}
