/*
 * Waits on a background thread until the top activity's window has focus, then builds and shows
 * the update dialog on the main thread. The updater's interceptor is consulted once focus is seen
 * and can cancel the dialog. In the posted task, a forced update gets button2 with
 * ConfirmUpdateClickListener. Otherwise button2 gets NormalUpdateClickListener and button1 gets
 * CancelUpdateClickListener. The dialog is stored in updater.dialog so the listeners and the
 * download code can dismiss it.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.view.helper.ClickTrackingListener;
import app.view.helper.ClickTrackingListenerThree;
import app.view.helper.ClickTrackingListenerTwo;
import app.view.helper.DefaultViewHelper;
import app.view.helper.DialogTextCenterListener;
import app.view.helper.FocusRequestTask;
import app.view.helper.FocusRequestTaskCopy;
import app.view.helper.ViewHelper;

import com.calsalia.app.appupdater.model.AppUpdateDataModel;
import com.calsalia.app.maia.base.common.provider.TopActivityProvider;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ActivityUtils;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.R;
import com.calsalia.app.maia.core.util.MainThreadPostUtils;

import app.util.CommonUtils2;

public class UpdateDialogRunnable implements Runnable{

    public final UpdateCheckCallback checkCallback;
    /**
     * Server data supplying the content text, the force flag and the version code.
     */
    public final AppUpdateDataModel model;

    public UpdateDialogRunnable(UpdateCheckCallback checkCallback, AppUpdateDataModel model) {
        this.checkCallback = checkCallback;
        this.model = model;
    }

    @Override
    public void run() {
        // Only the two return statements leave the loop, and there is no time limit; an interrupt
        // is printed and polling goes on.
        while (true) {
            Activity activity = TopActivityProvider.getInstance().getTopActivity();
            // peek: runs off the main thread, and hasWindowFocus would install the decor of a page still being created
            View decor = activity == null ? null : activity.getWindow().peekDecorView();
            // A missing activity, a missing decor or an unfocused window each cause a 500 ms wait
            // and another try.
            if (decor == null || !decor.hasWindowFocus()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // 更新拦截
                if (checkCallback.updater.updateInterceptor != null
                        && checkCallback.updater.updateInterceptor.handle(model.isForceUpdate(), model.getVersionCode())) {
                    // The interceptor runs on this background thread; a true result ends the task
                    // with no dialog.
                    return;
                }
                // Building and showing views must happen on the main thread.
                MainThreadPostUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read again because the top activity can change or be destroyed between
                        // the focus check and this posted task.
                        Activity currentActivity = TopActivityProvider.getInstance().getTopActivity();
                        if (currentActivity == null || ActivityUtils.isActivityDestroyed(currentActivity)) {
                            return;
                        }
                        final AppUpdater updater = checkCallback.updater;
                        final String title = updater.title;
                        String content = model.getContent();

                        boolean isForceUpdate = model.isForceUpdate();
                        final int versionCode = model.getVersionCode();

                        // Closes any earlier update dialog before updater.dialog is replaced, so
                        // only one is on screen.
                        CommonUtils2.dismissDialog(updater.dialog);
                        // 创建弹框
                        updater.dialog = new Dialog(currentActivity, R.style.MaiaAppUpdaterDialog_Customer);
                        updater.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        updater.dialog.setCanceledOnTouchOutside(false);
                        // Neither outside touches nor the back key close the dialog; only the
                        // buttons do.
                        updater.dialog.setCancelable(false);
                        updater.dialog.setContentView(R.layout.maia_appupdater_layout_default_dialog_view);
                        final DefaultViewHelper viewHelper = (DefaultViewHelper) updater.dialogUi;
                        final Dialog updateDialog = updater.dialog;
                        if (updateDialog != null) {
                            updateDialog.setOnShowListener(new DialogTextCenterListener(viewHelper, updateDialog));
                            Window window = updateDialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                WindowManager.LayoutParams attributes = window.getAttributes();
                                if (attributes != null) {
                                    // 弹框宽度为屏幕宽度的3/4
                                    attributes.width = ScreenUtils.getScreenWidth() * 3 / 4;
                                }
                                window.setAttributes(attributes);
                            }
                        }

                        final ViewHelper.ViewConfig forceUpdate = new ViewHelper.ViewConfig();
                        // Both update configs wrap the same button2 view; the force flag decides
                        // which one gets a click listener.
                        forceUpdate.view = updateDialog.findViewById(R.id.button2);
                        forceUpdate.text = "立即升级";
                        forceUpdate.background = GlobalConfig.getApplication().getResources()
                                .getDrawable(R.drawable.maia_appupdater_bg_dialog_button_right_selector);
                        forceUpdate.clickListener = new ClickTrackingListener(viewHelper);
                        // Posts FocusRequestTask for this config 300 ms later, after the dialog
                        // content is set.
                        MainThreadPostUtils.postDelayed(new FocusRequestTask(viewHelper, false, forceUpdate), 300L);

                        final ViewHelper.ViewConfig normalUpdate = new ViewHelper.ViewConfig();
                        normalUpdate.view = updateDialog.findViewById(R.id.button2);
                        normalUpdate.text = "立即升级";
                        normalUpdate.background = GlobalConfig.getApplication().getResources()
                                .getDrawable(R.drawable.maia_appupdater_bg_dialog_button_right_selector);
                        normalUpdate.clickListener = new ClickTrackingListenerTwo(viewHelper);
                        MainThreadPostUtils.postDelayed(new FocusRequestTaskCopy(viewHelper, false, normalUpdate), 300L);

                        final ViewHelper.ViewConfig cancel = new ViewHelper.ViewConfig();
                        // The cancel config wraps button1, the left button.
                        cancel.view = updateDialog.findViewById(R.id.button1);
                        cancel.text = "暂不升级";
                        cancel.background = GlobalConfig.getApplication().getResources()
                                .getDrawable(R.drawable.maia_appupdater_bg_dialog_button_left_selector);
                        cancel.clickListener = new ClickTrackingListenerThree(viewHelper);

                        // Every button gets its background and is hidden first; the branches below
                        // show only the ones that apply.
                        forceUpdate.applyBackground();
                        forceUpdate.setVisible(false);
                        normalUpdate.applyBackground();
                        normalUpdate.setVisible(false);
                        cancel.applyBackground();
                        cancel.setVisible(false);

                        TextView titleView = (TextView) updateDialog.findViewById(R.id.title);

                        if (TextUtils.isEmpty(title)) {
                            titleView.setVisibility(View.GONE);
                        } else {
                            titleView.setText(title);
                            titleView.setVisibility(View.VISIBLE);
                        }

                        TextView textView = (TextView) updateDialog.findViewById(R.id.content);

                        if (TextUtils.isEmpty(content)) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setText(content);
                            textView.setVisibility(View.VISIBLE);
                        }

                        View validBtn = null;

                        // A forced update shows only button2, with ConfirmUpdateClickListener.
                        // Setting validBtn skips the normal and cancel blocks, so the cancel
                        // button stays hidden and the non-cancelable dialog can only be left by
                        // updating.
                        if (isForceUpdate) {
                            forceUpdate.view.setTag("forceUpdate");
                            forceUpdate.view.setOnClickListener(new ConfirmUpdateClickListener(updater, forceUpdate, versionCode, null));
                            if (forceUpdate.view instanceof TextView) {
                                String text = "立即安装";
                                // Shows the install label when an APK for this version is already
                                // on disk; otherwise shows the config text, or a fallback when
                                // that text is empty.
                                if (!updater.isDownloadedVersion(versionCode)) {
                                    text = TextUtils.isEmpty(forceUpdate.text) ? "强制更新" : forceUpdate.text;
                                }
                                ((TextView) forceUpdate.view).setText(text);
                            }
                            forceUpdate.view.setVisibility(View.VISIBLE);
                            validBtn = forceUpdate.view;
                        } else {
                            forceUpdate.view.setVisibility(View.GONE);
                        }

                        // validBtn is null only for a non-forced update.
                        if (validBtn == null) {
                            normalUpdate.view.setTag("normalUpdate");
                            // Passing cancel as the secondary button makes it ignore clicks during
                            // a download as well.
                            normalUpdate.view.setOnClickListener(new NormalUpdateClickListener(updater, normalUpdate, versionCode, cancel));
                            if (normalUpdate.view instanceof TextView) {
                                String text = "立即安装";
                                if (!updater.isDownloadedVersion(versionCode)) {
                                    text = TextUtils.isEmpty(normalUpdate.text) ? "更新" : normalUpdate.text;
                                }
                                ((TextView) normalUpdate.view).setText(text);
                            }
                            normalUpdate.view.setVisibility(View.VISIBLE);
                        }

                        // The cancel button appears only in the non-forced case, labelled with the
                        // same on-disk version check.
                        if (validBtn == null) {
                            cancel.view.setTag("noUpdate");
                            cancel.view.setOnClickListener(new CancelUpdateClickListener(updater, cancel));
                            if (cancel.view instanceof TextView) {
                                String text = "暂不安装";
                                if (!updater.isDownloadedVersion(versionCode)) {
                                    text = TextUtils.isEmpty(cancel.text) ? "暂不升级" : cancel.text;
                                }
                                ((TextView) cancel.view).setText(text);
                            }
                            cancel.view.setVisibility(View.VISIBLE);
                        }

                        // Shows the dialog only if it is not already showing; an exception from
                        // show is printed and not rethrown.
                        if (updater.dialog != null) {
                            try {
                                if (!updater.dialog.isShowing()) {
                                    updater.dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Returns once the task is posted, which ends the polling loop.
                return;
            }
        }
    }
}
