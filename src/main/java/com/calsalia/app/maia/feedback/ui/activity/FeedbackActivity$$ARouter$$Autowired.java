/*
 * Copies the routed intent extras into the public fields of a FeedbackActivity when ARouter's
 * inject is called on it. A String field keeps its current value when the intent carries no extras
 * bundle or lacks the key. Boolean fields fall back the same way through getBooleanExtra, so a
 * flag that was never sent stays false.
 */
package com.calsalia.app.maia.feedback.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedbackActivity$$ARouter$$Autowired implements ISyringe {
  public SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedbackActivity substitute = (FeedbackActivity)target;
    // These keys must match the ones FeedbackServiceImpl puts into its Bundle; a renamed key
    // silently leaves the field unset.
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("page_param_url", substitute.url);
    substitute.title = substitute.getIntent().getExtras() == null ? substitute.title : substitute.getIntent().getExtras().getString("page_param_title", substitute.title);
    substitute.showProgress = substitute.getIntent().getBooleanExtra("page_param_show_progress", substitute.showProgress);
    substitute.showTitle = substitute.getIntent().getBooleanExtra("page_param_show_title", substitute.showTitle);
    substitute.guideUrl = substitute.getIntent().getExtras() == null ? substitute.guideUrl : substitute.getIntent().getExtras().getString("page_param_guide_url", substitute.guideUrl);
    substitute.showGuideBtn = substitute.getIntent().getBooleanExtra("page_param_show_guide_button", substitute.showGuideBtn);
  }
}
