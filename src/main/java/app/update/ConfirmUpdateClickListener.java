/*
 * Handles the button of a forced update. It runs the button's own listener, reports the choice,
 * then installs the APK if the matching version is already on disk, or else starts the permission
 * check and download.
 */
package app.update;

import android.view.View;

import app.util.CommonUtils2;
import app.view.helper.ViewHelper;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 强制更新点击
 *
 */
@NBSInstrumented
public class ConfirmUpdateClickListener implements View.OnClickListener {

    public final AppUpdater updater;
    public final ViewHelper.ViewConfig primaryButton;
    public final int versionCode;
    public final ViewHelper.ViewConfig secondaryButton;

    public ConfirmUpdateClickListener(AppUpdater updater, ViewHelper.ViewConfig primaryButton, int versionCode, ViewHelper.ViewConfig secondaryButton) {
        this.updater = updater;
        this.primaryButton = primaryButton;
        this.versionCode = versionCode;
        this.secondaryButton = null;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (primaryButton.clickListener != null) {
            primaryButton.clickListener.onClick(v);
        }
        if(updater.forceUpdateListener != null) {
            updater.forceUpdateListener.onForceUpdate();
        }

        // An APK already on disk with the same version code is installed without downloading
        // again.
        if (updater.isDownloadedVersion(versionCode)) {
            AppUpdater.installApk(updater);
        } else {
            AppUpdater.checkPermissionsThenDownload(updater, primaryButton, secondaryButton);
        }
        // The dialog stays open while a download runs so the button can show progress. It is
        // dismissed when the install path was taken, or when download2 never set downloading, for
        // example with no network or while a permission request is pending.
        if (!updater.downloading) {
            CommonUtils2.dismissDialog(updater.dialog);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
