/*
 * Runs an app update check through the shared AppUpdater singleton. It sets the dialog title and
 * the notification and re-download options, attaches the check, choice and download listeners, and
 * then either reports a missing network or posts a version request. The request body carries
 * platform, appKey, versionCode and deviceId, and the response goes to an UpdateCheckCallback
 * built on the same AppUpdater. upDataListener.callBack signals that no update is under way. It
 * fires when the check fails, when no new version is reported, or when the user ignores the
 * update. It does not fire on the new-version, update-choice or download paths.
 */
package com.calsalia.app.yiguan.manager

import android.text.TextUtils

import androidx.collection.ArrayMap

import com.king.app.updater.UpdateConfig
import com.calsalia.app.appupdater.AppUpdateRequestType
import com.calsalia.app.maia.base.biz.service.HttpService
import com.calsalia.app.maia.base.common.provider.RouteProvider
import com.calsalia.app.maia.base.config.GlobalConfig
import com.calsalia.app.maia.base.util.AppUtils
import com.calsalia.app.maia.base.util.PhoneUtils
import com.calsalia.app.maia.sharp.util.SharpUtils
import com.calsalia.library.net.interception.logging.util.LogUtils

import app.update.AppUpdater
import app.update.DownloadInfo2
import app.update.UpdateCheckCallback
import app.update.listener.ActionListener
import app.update.listener.DownloadListener2
import app.update.listener.UpdateChoiceListener

import java.io.File

class CheckAppVersion(var upDataListener: UpDataListener) {

    /**
     * Listeners are assigned before the appKey and network checks, because both branches below
     * reach them through appUpdater.checkListener.
     */
    fun upDate() {
        val appUpdater = AppUpdater.ConfigHolder.instance
        appUpdater.title = "友工易管有版本更新啦～"  //标题
        val config: UpdateConfig = appUpdater.config
        config.setShowNotification(true)
        config.setReDownload(true)

        //检查版本时的状态监听
        appUpdater.checkListener = object : ActionListener {

            override fun onFail(e: Exception) {
                LogUtils.d("版本更新检查异常: ${e.message}")
                upDataListener.callBack()
            }

            override fun onStart() {
                LogUtils.d("开始检查版本更新")
            }

            override fun onSuccess(isNewVersion: Boolean) {
                if (isNewVersion) {
                    LogUtils.d("发现新版本")

                } else {
                    LogUtils.d("已经是最新版本了")
                    upDataListener.callBack()
                }
            }
        }
        //更新选择监听
        appUpdater.forceUpdateListener = object : UpdateChoiceListener {

            override fun onCancelUpdate() {
                LogUtils.d("用户选择了忽略更新")
                upDataListener.callBack()
            }

            override fun onForceUpdate() {
                LogUtils.d("用户选择了强制更新")
            }

            override fun onNormalUpdate() {
                LogUtils.d("用户选择了普通更新")
            }
        }
        //下载状态监听
        appUpdater.downloadListener = object : DownloadListener2 {

            override fun onFail(e: Exception) {
                LogUtils.d("新版本下载失败: ${e.message}")
            }

            override fun onProgress(current: Int, total: Int) {
                // Integer percentage, truncated: 512 of 2048 gives 25.
                LogUtils.d("已下载 ${current * 100 / total}%")
            }

            override fun onStart() {
                LogUtils.d("开始下载新版本...")
            }

            override fun onSuccess(file: File) {
                LogUtils.d("新版本下载成功")
            }
        }

        //未配置 MAIA_APP_KEY 时无法检查更新
        if (TextUtils.isEmpty(appUpdater.appKey)) {
            // Thrown before onStart or any callBack, so the caller gets the exception instead of
            // the listener callback.
            throw IllegalArgumentException("Please config the meta-data tag named MAIA_APP_KEY in your AndroidManifest.xml")
        }
        SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheck")
        appUpdater.checkListener?.onStart()
        if (!PhoneUtils.isNetworkConnected()) {
            // Goes through the same onFail handler as a failed check, so upDataListener.callBack
            // still runs and no request is sent.
            appUpdater.checkListener?.onFail(Exception("网络未连接"))
            SharpUtils.writeEventWithTag(GlobalConfig.getApplication(), "Maia", "MaiaAppCheckFail", "network")
            com.calsalia.app.maia.base.util.LogUtils.e("网络未连接")
        } else {
            // The download singleton takes the config, plus the file name and path from it, before
            // the request is posted.
            val downloadInfo = DownloadInfo2.InstanceHolder.instance
            downloadInfo.config = appUpdater.config
            downloadInfo.fileName = downloadInfo.config.getFilename()
            downloadInfo.dir = downloadInfo.config.getPath()
            val service = RouteProvider.getInstance().getService(HttpService::class.java)
            val map = ArrayMap<String, Any>()
            map["platform"] = "Android"
            map["appKey"] = appUpdater.appKey
            map["versionCode"] = AppUtils.getVersionCode(GlobalConfig.getApplication())
            map["deviceId"] = PhoneUtils.getDeviceId(GlobalConfig.getApplication())
            com.calsalia.app.maia.base.util.LogUtils.i(AppUpdateRequestType.get().checkVersionUpdateUri)
            // Query params come from buildRequestParams and the body from map.
            service.post(
                AppUpdateRequestType.get().checkVersionUpdateUri,
                appUpdater.buildRequestParams(),
                map,
                UpdateCheckCallback(appUpdater)
            )
        }
    }

    /**
     * The single callback that tells the caller the update flow ended without an update, so it can
     * carry on.
     */
    interface UpDataListener {
        fun callBack()
    }

}
