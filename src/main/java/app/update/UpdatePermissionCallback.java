/*
 * Receives the RxPermissions result and either starts the download or reports a failure. A denial
 * calls onStart and then onFail, matching the order download2 uses for its own failures.
 */
package app.update;

import app.view.helper.ViewHelper;

public class UpdatePermissionCallback implements io.reactivex.rxjava3.functions.Consumer<Object> {

    public final AppUpdater updater;
    public final ViewHelper.ViewConfig secondaryButton;
    public final ViewHelper.ViewConfig primaryButton;

    public UpdatePermissionCallback(AppUpdater updater, ViewHelper.ViewConfig primaryButton, ViewHelper.ViewConfig secondaryButton) {
        this.updater = updater;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void accept(Object o) throws Throwable {
        // The result must be a Boolean; any other type fails this cast with a ClassCastException.
        if ((Boolean) o) {
            updater.download2(primaryButton,secondaryButton);
        } else if (updater.downloadListener != null) {
            updater.downloadListener.onStart();
            updater.downloadListener.onFail(new Exception("申请权限失败"));
        }
    }
}
