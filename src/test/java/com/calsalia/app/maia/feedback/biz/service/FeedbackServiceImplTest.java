package com.calsalia.app.maia.feedback.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.constant.BaseConstant;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.feedback.R;
import com.calsalia.app.maia.feedback.ui.activity.FeedbackActivity;
import com.calsalia.app.yiguan.Await;
import com.calsalia.app.yiguan.Backend;
import com.calsalia.app.yiguan.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feedback service as Maia's route provides it after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServiceImplTest {

    private static final String DESK = "https://api.example/readydesk-restServer/appInterfaceServlet?sysId=MAIA_FEEDBACK_SYSID_PLACEHOLDER&usercode=";
    private static final String GUIDE = "https://api.example/guide.html";

    @Rule
    public final Backend backend = new Backend();

    /** showPage loads the service desk of the manifest's host and sysId; its guide button opens the guide page. */
    @Test
    public void showPageOpensTheServiceDeskAndItsGuide() throws Exception {
        Launcher.signIn("13800000001", 0);
        FeedbackService feedback = RouteProvider.getInstance().getService(FeedbackService.class);
        feedback.init(RuntimeEnvironment.getApplication()); // as ARouter does in a new process (its providers outlive a test)

        feedback.showPage("13800000001", GUIDE);
        FeedbackActivity desk = (FeedbackActivity) page(DESK + "13800000001");
        assertEquals(DESK + "13800000001", shadowOf(desk.getWebView()).getLastLoadedUrl());
        TextView guide = desk.findViewById(R.id.tv_title_right_btn);
        assertEquals("指南", guide.getText().toString());
        guide.performClick();
        FeedbackActivity guidePage = (FeedbackActivity) page(GUIDE);
        assertEquals(GUIDE, shadowOf(guidePage.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, guidePage.findViewById(R.id.tv_title_right_btn).getVisibility());

        Intent latest = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(); // the latest start so far
        feedback.showPage(""); // no user code: the error toast, no page
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.maia_feedback_error), ShadowToast.getTextOfLatestToast());
        assertSame("no page started", latest, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Waits for the start of the page that loads this URL, passing over other starts, and starts it. */
    private static Activity page(String url) throws Exception {
        return Launcher.launch(Await.started(url, i -> url.equals(i.getStringExtra(BaseConstant.PageParam.URL))));
    }
}
