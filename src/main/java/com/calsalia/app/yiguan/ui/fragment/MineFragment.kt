/*
 * Shows the user-centre screen: masked phone, name, current role, app version and chosen voice,
 * plus entries for scanning, agreements, account closing, attendance, helmet, the coin page and
 * logout. initData reads cached config and user values, fills the views and starts four view-model
 * requests. The LiveData observers registered in initObserver then update the role row, the coin
 * entry, the voice list and the name as each result arrives. Pull-to-refresh and a refresh signal
 * from MainActivity both rerun initData, while onResume asks again for role and user info on every
 * resume after the first. All clicks go through onClick, which dispatches by view id.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import base.core.app.common.aspect.SingleClick
import base.core.track.event.util.TrackUtils
import widget.select.callback.OnItemClickListener2
import widget.dialog.BottomDialog
import widget.dialog.OnWeakClickListener
import widget.dialog.WeakDialog
import com.calsalia.app.maia.base.biz.service.ScanCodeService
import com.calsalia.app.maia.base.common.scancode.MaiaResult
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.maia.scancode.service.ScanCodeServiceImpl
import com.calsalia.app.maia.webkit.util.BridgeUtil
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.AppConfigBean
import com.calsalia.app.yiguan.data.response.ConfigBean
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.ui.activity.LoginByAuthCodeActivity
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.activity.SelectRoleActivity
import com.calsalia.app.yiguan.utils.getUserName
import com.calsalia.app.yiguan.utils.rodeCode
import com.calsalia.app.yiguan.utils.roleInfo
import com.calsalia.app.yiguan.viewmodel.MineViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.getAppVersion
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.jumpLongH5Page
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.mmkvSave
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.net.interception.logging.util.LogUtils
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.fragment_mine.*

@NBSInstrumented
class MineFragment(private val layoutId: Int = R.layout.fragment_mine) :
    BaseVmFragment<MineViewModel>(), View.OnClickListener {
    // Cached app config read in initData; the click handlers use its URLs, and the fixed fallback
    // pages are used when it is null or a URL is empty.
    private var configBean: AppConfigBean? = null
    // Master switch from the config: when false the coin entry stays hidden even if a coin URL
    // arrives.
    private var showLongCoin: Boolean = false
    // Config flags that only take effect for BM1/BM2 roles, through processUIbyRole.
    private var helmetShow: Boolean = false
    private var attendanceShow: Boolean = false
    // Agreement entries from eventViewModel: index 0 opens the user agreement and index 1 the
    // privacy policy.
    private var privacyList: List<ConfigBean>? = null
    // Also used as a suffix in the language storage keys, so each phone number keeps its own voice
    // choice; a null value becomes the text "null" in the key.
    private var userMobile: String? = null
    override fun getLayoutId(): Int = layoutId

    // Looked up on every access through requireView, so it throws if used before the view exists
    // or after it is destroyed.
    private val sv_refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.sv_refresh_layout)

    override fun doStatics() {
        TrackUtils.onEvent("Enter_UserCenter_Page")
    }

    override fun initData() {
        // Missing or unreadable config gives null, and each flag below then falls back to false.
        configBean = mmkvSave.decodeParcelable(
            "app_config_info", AppConfigBean::class.java, null
        )
        showLongCoin = configBean?.showLongCoin ?: false
        helmetShow = configBean?.showHelmet ?: false
        attendanceShow = configBean?.showAttendance ?: false
        setTopName()
        // Values of userMobile and privacyList are read again on every refresh, since refreshData
        // simply calls initData.
        userMobile = mmkv.decodeString("user_mobile")
        userMobile?.let {
            // Masks characters 3 to 6, so "13812345678" shows as "138****5678"; replaceRange needs
            // the string to have at least seven characters.
            val mobileStr = "手机号：${it.replaceRange(3, 7, "****")}"
            tv_phone.text = mobileStr
        }
        privacyList = eventViewModel.getLocalPrivacy()
        // These four requests return through the observers in initObserver; the coin request
        // passes false, so its observer only updates visibility and does not open the page.
        mViewModel.getRoleData()
        mViewModel.getLongCoinUrl(false)
        mViewModel.getVoice()
        mViewModel.getCurrentUserInfo()
        // Shows a role state from locally stored values first; the roleCtn observer redraws it
        // once the server count comes in.
        val localRoleCount = mmkv.decodeInt("select_role_count")
        currentRoleData(localRoleCount)
        tv_app_version.text = "V${getAppVersion(mActivity)}"
        tv_language.text =
            mmkvSave.decodeString("setting_language_code${userMobile}", "普通话")
    }

    private fun currentRoleData(localRoleCount: Int) {
        // Visitors get a fixed label, no role-switch arrow and both helmet and attendance rows
        // hidden, whatever the config says.
        if (rodeCode == "VISITOR") {
            userCurrentRole.text = getString(R.string.visitor)
            roleMore.visibility = View.GONE
            helMetAndAttendanceShow(false, false)
        } else {
            // The arrow appears only when more than one role exists; onClick also checks this
            // visibility before opening role selection.
            if (localRoleCount > 1) {
                roleMore.visibility = View.VISIBLE
            } else {
                roleMore.visibility = View.GONE
            }
            processUIbyRole()
        }
    }

    override fun initListener() {
        iv_scan.setOnClickListener(this)
        ll_user_privacy_id.setOnClickListener(this)
        ll_secret_privacy_id.setOnClickListener(this)
        tv_logout_id.setOnClickListener(this)
        ll_long_coin.setOnClickListener(this)
        ll_language.setOnClickListener(this)
        ll_cancel.setOnClickListener(this)
        ll_work_day.setOnClickListener(this)
        ll_safety_helmet.setOnClickListener(this)
        ll_userRole.setOnClickListener(this)
        // Pull-down reruns initData, and each observer calls finishRefresh when its data arrives,
        // so whichever response comes first stops the spinner.
        sv_refresh_layout.refresh {
            refreshData()
        }
    }

    override fun initObserver() {
        // Both the initial load and the coin click pass through this observer, which branches on
        // longCoinTag: when it is true a non-empty URL is opened and tracked, otherwise only the
        // entry's visibility is updated.
        mViewModel.longCoinUrl.observe(this, { url ->
            sv_refresh_layout.finishRefresh()
            if (mViewModel.longCoinTag.value == true) {
                if (StringUtils.isNotEmpty(url)) {
                    jumpLongH5Page(mActivity, url)
                    TrackUtils.onEvent("Click_Enter_LongCoin")
                }
            } else {
                if (StringUtils.isNotEmpty(url)) {
                    setLongCoinVisible(View.VISIBLE)
                } else {
                    setLongCoinVisible(View.GONE)
                }
            }
        })
        mViewModel.roleCtn.observe(this, {
            sv_refresh_layout.finishRefresh()
            // Same rule as currentRoleData, using the server count; a null count hides the arrow.
            if (it != null && it > 1) {
                roleMore.visibility = View.VISIBLE
            } else {
                roleMore.visibility = View.GONE
            }
            processUIbyRole()
        })
        mViewModel.voiceList.observe(this, {
            sv_refresh_layout.finishRefresh()
            if (it != null) {
                // The map is never cleared, so later emissions overwrite matching descriptions and
                // add new ones, and the LinkedHashMap keeps the first-insertion order for the
                // dialog list.
                for (item in it) {
                    //description 为中文名称，key 为发音人
                    voiceMap[item.description] = item.key
                }
            }
        })
        // Ties this fragment to the host's refresh signal only when it sits in MainActivity; in
        // any other host it refreshes only by pull-down and onResume.
        if (activity is MainActivity) {
            (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(this, {
                refreshData()
            })
        }
        mViewModel.userInfo.observe(this, {
            sv_refresh_layout.finishRefresh()
            if (it != null) {
                setTopName()
            }
        })
    }

    // Sets both rows from the arguments alone; the config flags and the role check are applied by
    // its callers.
    private fun helMetAndAttendanceShow(helmetShow: Boolean, attendanceShow: Boolean) {
        if (attendanceShow) {
            ll_work_day.visibility = View.VISIBLE
        } else {
            ll_work_day.visibility = View.GONE
        }
        if (helmetShow) {
            ll_safety_helmet.visibility = View.VISIBLE
        } else {
            ll_safety_helmet.visibility = View.GONE
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        tv_title.text = getText(R.string.user_center)
    }

    @SingleClick
    private fun logout() {
        try {
            val dialog: WeakDialog
            val builder = WeakDialog.Builder(mActivity)
            builder.title= getString(R.string.confirm_exit_login)
            builder.canceledOnTouchOutside=true
            builder.negativeText=(getString(R.string.cancel))
            builder.negativeListener= object : OnWeakClickListener {
                override fun onClick(dialog: WeakDialog, view: View) {
                    TrackUtils.onEvent("Click_Cancel_Logout")
                }
            }
            builder.positiveText=getString( R.string.ok)
            builder.positiveListener= object : OnWeakClickListener {
                override fun onClick(dialog: WeakDialog, view: View) {
                    // Calls deviceLogOut before starting the login screen, and NEW_TASK with
                    // CLEAR_TASK removes the existing activities so Back cannot return to the
                    // signed-in screens.
                    eventViewModel.deviceLogOut()
                    val intent = Intent(mActivity, LoginByAuthCodeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    TrackUtils.onEvent("Click_Confirm_Logout")
                }
            }
            dialog = WeakDialog(builder)
            dialog.show()
        } catch (e: Exception) {
            LogUtils.e("e=" + e.message)
        }
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_language -> {
                setLanguageDialog()
            }
            R.id.iv_scan -> {
                processScan()
            }

            R.id.ll_userRole -> {//用户当前角色
                // Reads the arrow's visibility as the multiple-roles signal set by currentRoleData
                // and the roleCtn observer; with one role or as a visitor the tap does nothing.
                val roleMore = requireView().findViewById<ImageView>(R.id.roleMore)
                if (View.VISIBLE == roleMore.visibility) {
                    val bundle = Bundle()
                    bundle.putBoolean("isFromMine", true)
                    toStartActivity(mActivity, SelectRoleActivity::class.java, bundle)
                    TrackUtils.onEvent("Click_UserCenter_Enter_UserRoleSelect")
                }
            }

            R.id.ll_long_coin -> {//龙龙币
                // Passing true makes the longCoinUrl observer open the page instead of only
                // changing visibility.
                mViewModel.getLongCoinUrl(true)
            }

            R.id.ll_cancel -> {//注销页面
                val config = configBean
                when {
                    // True only when closePage is non-null and not empty; null config, null URL
                    // and empty URL all take the fixed fallback page.
                    config?.closePage?.isEmpty() == false -> {
                        jumpH5Page(mActivity, config.closePage, false)
                    }
                    else -> {
                        jumpH5Page(mActivity, "https://static.company.example/html/close.html", false)
                    }
                }
            }

            R.id.ll_work_day -> {//考勤
                val config = configBean
                when {
                    // Same choice as for closing: a configured non-empty URL wins, anything else
                    // uses the fixed page.
                    config?.attendanceCalenderUrl?.isNotEmpty() == true -> {
                        jumpH5Page(mActivity, config.attendanceCalenderUrl, true)
                    }
                    else -> {
                        jumpH5Page(mActivity, "https://web.company.example/fe-admin/attendance", true)
                    }
                }
            }

            R.id.ll_safety_helmet -> {//安全帽
                val config = configBean
                when {
                    config?.myHelmetUrl?.isNotEmpty() == true -> {
                        jumpH5Page(mActivity, config.myHelmetUrl, true)
                    }
                    else -> {
                        jumpH5Page(mActivity, "https://web.company.example/fe-workers/device/safetyHat", true)
                    }
                }
            }

            R.id.ll_user_privacy_id -> {//用户隐私协议
                // The user agreement needs at least one entry and the privacy policy below needs
                // at least two; otherwise the tap is ignored without any message.
                if (privacyList != null && privacyList?.size?:0 > 0) {
                    val config = privacyList?.get(0)
                    jumpH5Page(mActivity, config?.value, false)
                    TrackUtils.onEvent("Click_UserCenter_Enter_UserAgreement")
                }
            }

            R.id.ll_secret_privacy_id -> {//秘密隐私协议
                if (privacyList != null && privacyList?.size?:0 > 1) {
                    val config = privacyList?.get(1)
                    jumpH5Page(mActivity, config?.value, false)
                    TrackUtils.onEvent("Click_UserCenter_Enter_Privacy")
                }
            }

            R.id.tv_logout_id -> {
                logout()
                // Tracked on tap, so it counts dialog opens, not confirmed logouts.
                TrackUtils.onEvent("Click_Logout")
            }

            else -> {
            }
        }
    }

    private var voiceMap: MutableMap<String, String> = LinkedHashMap()
    private var selectDialog: BottomDialog? = null
    private fun setLanguageDialog() {
        // Four fixed entries are used only when no voice list has arrived; once the server fills
        // the map, those entries are never added.
        if (voiceMap.isEmpty()) {
            voiceMap["普通话"]="xiaoyun"
            voiceMap["湖南重口音"]="xiaoze"
            voiceMap["四川话"]="chuangirl"
            voiceMap["东北话"]="cuijie"
        }
        // The snapshot of keys keeps each dialog position matched to a label, and the label looks
        // up the voice key in voiceMap.
        val itemsStr = ArrayList(voiceMap.keys)
        val builder = BottomDialog.Builder(mActivity)
        builder.items=(itemsStr)
        builder.title=  (mmkvSave.decodeString("setting_language_code${userMobile}", "普通话"))
        builder.listener= object : OnItemClickListener2 {
            override fun onItemClick(o: Any?, position: Int) {
                // Stores both the shown label and its voice key under per-phone keys; initData
                // reads the label back for tv_language.
                mmkvSave.encode("setting_language_code${userMobile}", itemsStr[position])
                mmkvSave.encode(
                    "setting_language_value${userMobile}",
                    voiceMap.get(itemsStr[position])
                )
                tv_language.text = itemsStr[position]
                builder.title=(itemsStr[position])
            }
        }
        selectDialog = BottomDialog(builder)
        selectDialog?.show()
    }

    override fun onResume() {
        super.onResume()
        // Skips the first resume because initData has just sent the same two requests; later
        // resumes, such as returning from role selection, fetch them again.
        if (!isFirst){
            mViewModel.getRoleData()
            mViewModel.getCurrentUserInfo()
        }
        isFirst = false
    }
    private var isFirst = true

    // The argument only matters when showLongCoin is true; otherwise both the entry and its
    // divider line stay hidden.
    private fun setLongCoinVisible(visibleAble: Int) {
        if (showLongCoin) {
            ll_long_coin.visibility = visibleAble
            ll_long_coin_line.visibility = visibleAble
        } else {
            ll_long_coin.visibility = View.GONE
            ll_long_coin_line.visibility = View.GONE
        }
    }

    private fun processUIbyRole() {
        val role = roleInfo
        // With no role or no role name the fallback label is shown; otherwise the tenant is added
        // in front when present, e.g. tenant "A" and role "B" give "A-B".
        if (role == null || StringUtils.isEmpty(role.roleName)) {
            userCurrentRole.text = getString(R.string.worker_friend)
        } else {
            when {
                StringUtils.isEmpty(role.tenantName) -> {
                    userCurrentRole.text = role.roleName
                }
                else -> {
                    userCurrentRole.text = "${role.tenantName}-${role.roleName}"
                }
            }
        }
        val roleCode = role?.roleCode
        // The comparison ignores case, so "bm1" also matches, and a null roleCode falls to the
        // branch that hides both rows.
        if ("BM1".equals(roleCode, true) || "BM2".equals(roleCode, true)) {
            //BM1、BM2 角色按配置显示安全帽和打卡
            helMetAndAttendanceShow(helmetShow, attendanceShow)
        } else {
            helMetAndAttendanceShow(false, false)
        }
    }

    private fun setTopName() {
        val realName = mmkv.decodeString("real_name")
        // Fills both the avatar text and the name from the same cached real name; an empty name
        // shows the worker-friend label.
        tv_user_logo_id.text = getUserName(realName)
        tv_user_name_id.text = if (StringUtils.isEmpty(realName)) getString(R.string.worker_friend) else realName
    }

    private fun processScan() {
        // Builds a new scan service on each tap and registers the callback before openPage, so the
        // result can reach the callback.
        val service: ScanCodeService = ScanCodeServiceImpl()
        service.registerCallback(object : ScanCodeService.Callback {
            override fun onCancel() {
                LogUtils.d("scan code cancel")
            }

            override fun onFail(code: Int, error: String) {
                LogUtils.e("error:$error")
            }

            override fun onSuccess(result: MaiaResult) {
                val text = result.text
                if (text != null) {
                    // Fast-app entries and any text starting with "http", https included, open in
                    // the H5 page; other text is only shown as a toast, and a null text is only
                    // tracked.
                    if (BridgeUtil.isFastAppEntry(text) || text.startsWith("http")) {
                        jumpH5Page(mActivity, text, true)
                    } else {
                        ToastUtils.show(mActivity,text)
                    }
                }
                TrackUtils.onEvent("Click_CodeScan")
            }

            // These context-taking overloads only log, so results delivered through them open
            // nothing.
            override fun onFail(context: Context?, code: Int, message: String?) {
                LogUtils.e("success:$code$message")
            }


            override fun onSuccess(context: Context?, result: MaiaResult) {
                LogUtils.d("success:${result.text}")
            }
        })
        service.openPage()
    }

    override fun refreshData() {
        // Rereads all cached values and repeats every request that initData makes, not only the
        // ones that changed.
        initData()
    }
}
