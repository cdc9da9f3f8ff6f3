/*
 * Reads the version-check response and reports the outcome to the updater's checkListener and to
 * SharpUtils events. A null model, null data or non-zero code counts as a failure. A
 * haveNewVersion of 0 reports no update. Any other value reports an update, stores the download
 * URL in the updater config and submits UpdateDialogRunnable to a background executor.
 */
package app.update;

import com.calsalia.app.appupdater.model.AppUpdateDataModel;
import com.calsalia.app.appupdater.model.AppUpdateModel;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.base.config.GlobalConfig;
import com.calsalia.app.maia.base.util.ExecutorUtils;
import com.calsalia.app.maia.sharp.util.SharpUtils;

public class UpdateCheckCallback extends HttpResponse<AppUpdateModel> {

    public final AppUpdater updater;

    public UpdateCheckCallback(AppUpdater updater) {
        this.updater = updater;
    }

    /**
     * Every failure path goes through here, so the listener call and the failure event always
     * happen together.
     */
    public final void callOnFail(Exception e){
        if(updater.checkListener != null){
            updater.checkListener.onFail(e);
        }
        SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckFail", "other");
    }

    @Override
    public void onFailed(Exception e) {
        callOnFail(e);
    }

    @Override
    public void onSucceed(AppUpdateModel object) {
        AppUpdateModel updateModel = (AppUpdateModel) object;
        if(updateModel != null && updateModel.getData() != null){
            if(updateModel.getCode() != 0){
                // For example, a message "busy" with code 5 yields "busy code:5".
                callOnFail(new Exception(updateModel.getMsg() + " code:" + updateModel.getCode()));
                return;
            }
            final AppUpdateDataModel data = updateModel.getData();
            // Only 0 means there is no new version; any other value is treated as an update.
            if (data.getHaveNewVersion() == 0) {
                if(updater.checkListener != null){
                    updater.checkListener.onSuccess(false);
                }
                SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckSuccess");
            } else {
                // 下载链接
                if(updater.checkListener != null){
                    updater.checkListener.onSuccess(true);
                }
                SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckSuccess");
                // Must be set before the dialog can start a download, because download2 reads
                // config.getUrl.
                updater.config.setUrl(data.getDownloadUrl());
                // Runs on an executor because the runnable blocks while it polls for a focused
                // window.
                ExecutorUtils.submit(new UpdateDialogRunnable(this,data));
            }
        } else {
            callOnFail(new Exception("检查版本更新接口返回数据异常"));
        }
    }
}
