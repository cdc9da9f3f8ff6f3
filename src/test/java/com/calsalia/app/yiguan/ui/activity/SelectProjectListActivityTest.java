/*
 * Signs in, opens the project picker directly by its intent and checks the whole pick-then-home
 * path. The list must show the two projects of the user's tenant, and submit must be refused while
 * no row is picked. Tapping the second row and submitting must open HomeActivity. The choice is
 * then checked in three places that must agree: the project held by LoginBlock, the menu JSON
 * saved in MMKV under bottom_menu_data, and the menu grid and masked mobile shown on the home
 * screen.
 */
package com.calsalia.app.yiguan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;
import com.calsalia.app.yiguan.R;
import com.calsalia.app.yiguan.data.block.LoginBlock;
import com.calsalia.library.baselib.ext.MmkvExtKt;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older home flow's project picker, started by its intent: pick a project, then its menu home. */
@RunWith(RobolectricTestRunner.class)
public class SelectProjectListActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void pickedProjectOpensHomeWithItsMenus() throws Exception {
        Launcher.signIn("13800000001", 0);
        Activity list = Launcher.launch(new Intent(RuntimeEnvironment.getApplication(), SelectProjectListActivity.class));
        RecyclerView projects = list.findViewById(R.id.listRecyclerView);
        // Rows arrive only after the list request returns, so the test waits on the child count
        // rather than asserting at once.
        Await.until("the project list", () -> projects.getChildCount() == 2); // the projects of the user's tenant
        List<String> texts = Launcher.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("滨江花园一期") && texts.contains("城北商业中心"));

        // Submitting before any row is tapped is expected only to show the toast asking for a
        // project first.
        list.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择项目", ShadowToast.getTextOfLatestToast());
        // Index 1 is the second row, whose project id is expected to be 3002 once stored.
        projects.getChildAt(1).findViewById(R.id.ll_item).performClick();
        list.findViewById(R.id.btn_submit).performClick();

        Activity home = Await.activity(HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("3002", LoginBlock.INSTANCE.getSelectProject().getId());
        assertTrue(MmkvExtKt.getMmkv().decodeString("bottom_menu_data").contains("\"name\":\"考勤\""));
        RecyclerView menus = home.findViewById(R.id.recycler_view);
        Await.until("the menu grid", () -> menus.getChildCount() == 2);
        assertTrue(Launcher.visibleTexts(home).containsAll(List.of("138****0001", "考勤", "进度")));
    }
}
