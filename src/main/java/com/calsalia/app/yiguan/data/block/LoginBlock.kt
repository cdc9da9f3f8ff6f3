/*
 * Keeps login and role state in MMKV under fixed keys and reads it back for the rest of the app.
 * After login, saveUserInfo stores the account and its tokens. saveRoleUserInfo then overwrites
 * the tokens and the selected role, and both methods register the push alias and identify the user
 * for analytics. isLogin checks those same keys to decide whether a session is usable. The mmkv
 * store holds session data that loginOut wipes, while mmkvSave holds per-phone data, such as the
 * role choice and the language, that loginOut leaves in place.
 */
package com.calsalia.app.yiguan.data.block

import android.text.TextUtils
import com.google.gson.Gson
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo
import com.calsalia.app.yiguan.data.response.LoginUserInfo
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.utils.accessToken
import com.calsalia.app.yiguan.utils.refreshToken
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.mmkvSave
import com.calsalia.library.baselib.util.GsonUtils
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

/**
 * 登录/注册/个人信息相关
 */
@NBSInstrumented
object LoginBlock {

    /**
     * This is the phone stored by the last saveUserInfo; it keys every per-phone entry in
     * mmkvSave.
     */
    private val savePhone: String
        get() {
            return mmkv.decodeString("user_mobile")
        }

    fun loginOut() {
        // Clearing wipes every session key; the privacy flag is written back afterwards, and
        // deleteAlias then unbinds push and posts the logout event.
        mmkv.clear()
        mmkv.encode("is_show_privacy", true)
        JPushBlock.deleteAlias()
    }

    /**
     * 是否登录成功
     * 当前的登录：
     * (1)有角色
     *       saveRoleUserInfo
     * (2)BW认证用户，没有角色
     * 以上两种方式都是有token的
     */
    val isLogin: Boolean
        get() {
            // A session needs stored login info and both tokens, plus either a no-role state or a
            // saved role list with a selected role. Example: tokens present, user_id 42,
            // select_visitor_role 0, and a role list saved but no select_role_info gives false.
            val resultUserLoginInfo = mmkv.decodeParcelable(
                "user_login_info",
                LoginUserInfo::class.java, null
            )

            val hasToken =
                resultUserLoginInfo != null && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accessToken)

            val noRole = mmkv.decodeInt("select_visitor_role") == 1

            // A missing user_id decodes to 0, so a session without a stored id counts as needing
            // no role check.
            val needRoleAction = mmkv.decodeInt("user_id") <= 0

            val noRoleCheck = noRole || needRoleAction

            val hositoryRoleListStr = mmkv.decodeString("save_role_list_info")
            val selectRole =
                mmkv.decodeParcelable("select_role_info", RoleItemBean::class.java, null)

            val hasRole = !hositoryRoleListStr.isNullOrEmpty() && selectRole != null

            return hasToken && (noRoleCheck || hasRole)
        }


    fun getSavaLanguageValue(): String? {
        val phone = savePhone
        // The key is "setting_language_value" followed by the phone, so each phone number keeps
        // its own language value.
        return mmkvSave.decodeString("setting_language_value" + phone)
    }

    /**
     * 通过手机号存储已存在的用户切换过的role信息
     */
    fun saveSelectRole(item: RoleItemBean) {
        val jsonStr = GsonUtils.toJson(item)
        val phone = savePhone
        // Nothing is written when no phone is stored; otherwise the role JSON is stored under the
        // bare phone number as the key.
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.isEmpty(phone)) {
            mmkvSave.encode(phone, jsonStr)
        }
    }

    /**
     * 获得角色信息
     */
    fun getSaveRole(): RoleItemBean? {
        val phone = savePhone
        if (TextUtils.isEmpty(phone)) {
            return null
        }
        val jsonStr = mmkvSave.decodeString(phone)
        if (TextUtils.isEmpty(jsonStr)) {
            return null
        }
        // Returns null when no phone is stored or nothing was saved for it.
        return NBSGsonInstrumentation.fromJson(Gson(), jsonStr, RoleItemBean::class.java)
    }


    /**
     * 保存选择项目
     */
    fun saveSelectProject(projectInfo: AssociatedProjectInfo?) {
        // The previous selection is read before the overwrite so that a change of project can be
        // detected.
        val tempProjectInfo = getSelectProject()

        mmkv.encode("project_select_info", projectInfo)
        // The change event fires only when both the old and the new project exist and their ids
        // differ; a first selection or a reset to null posts nothing.
        if (projectInfo != null && tempProjectInfo != null) {
            if (!TextUtils.equals(tempProjectInfo.id, projectInfo.id)) {
                eventViewModel.projectEventChangeEvent.postValue(true)
            }
        }

    }

    /**
     * 项目号、楼栋号缓存结构体
     */
    fun getSelectProject(): AssociatedProjectInfo? {
        return mmkv.decodeParcelable(
            "project_select_info",
            AssociatedProjectInfo::class.java,
            null
        )
    }

    /**
     * 保存当前 role 列表到本地
     */
    fun saveRoleListInfo(roleList: List<RoleItemBean>?) {
        val saveRoleListStr =
            if (roleList.isNullOrEmpty()) null else GsonUtils.toJson(roleList)
        mmkv.encode("save_role_list_info", saveRoleListStr)
        mmkv.encode("select_role_count", roleList?.size ?: 0)
    }

    /**
     * 保存选中的角色信息
     */
    fun saveRoleUserInfo(userInfo: LoginUserInfo, selectRoleInfo: RoleItemBean, roleCount: Int) {
        val resultUserLoginInfo =
            mmkv.decodeParcelable("user_login_info", LoginUserInfo::class.java, null)

        // Only the token and selection fields of the stored login info are replaced; the user id,
        // mobile and names from saveUserInfo stay as they were.
        resultUserLoginInfo.run {
            accessToken = userInfo.accessToken
            refreshToken = userInfo.refreshToken
            selectedRoleId = userInfo.selectedRoleId
            selectedTenantId = userInfo.selectedTenantId
        }

        mmkv.encode("user_login_info", resultUserLoginInfo)

        mmkv.encode("user_access_token", userInfo.accessToken)
        mmkv.encode("user_refresh_token", userInfo.refreshToken)

        mmkv.encode("select_role_info", selectRoleInfo)

        // This count replaces the one written by saveRoleListInfo.
        mmkv.encode("select_role_count", roleCount)
        //JPush注册
        JPushBlock.setAlias()
        zhuGeIdentify()
    }

    /**
     * 当前未选择具体角色的情况
     */
    fun saveNoRoleUserInfo(selectVisitorRole: Int) {
        // A value of 1 lets isLogin accept the session without a selected role.
        mmkv.encode("select_visitor_role", selectVisitorRole)
    }

    /**
     * 保存用户数据
     */
    fun saveUserInfo(userInfo: LoginUserInfo) {
        mmkv.encode("user_login_info", userInfo)
        mmkv.encode("user_access_token", userInfo.accessToken)
        mmkv.encode("user_refresh_token", userInfo.refreshToken)
        // setAlias and zhuGeIdentify read user_id below, so it must be stored before they run.
        mmkv.encode("user_id", userInfo.userId)
        mmkv.encode("user_mobile", userInfo.mobile)
        mmkv.encode("user_name", userInfo.username)
        mmkv.encode("real_name", userInfo.realName)
        //JPush注册
        JPushBlock.setAlias()
        zhuGeIdentify()
    }

    /**
     * 刷新用户token
     */
    fun refreshUserToken(userInfo: LoginUserInfo) {
        // Only the tokens inside the stored login info change, and nothing happens when none is
        // stored; the separate token keys are not rewritten.
        val resultUserLoginInfo =
            mmkv.decodeParcelable("user_login_info", LoginUserInfo::class.java, null)
        resultUserLoginInfo?.let {
            it.accessToken = userInfo.accessToken
            it.refreshToken = userInfo.refreshToken
            mmkv.encode("user_login_info", it)
        }
    }

    private fun zhuGeIdentify() {
        // The user id defaults to 0; roleId, and roleName when it is non-empty, are added only
        // when a role is selected, and the id is sent as the identity string.
        val userId = mmkv.decodeInt("user_id")
        val zhugeJsonObj = JSONObject()
        zhugeJsonObj.put("userid", userId)
        val sRoleInfo = mmkv.decodeParcelable("select_role_info", RoleItemBean::class.java, null)
        if (sRoleInfo != null) {
            zhugeJsonObj.put("roleId", sRoleInfo.roleId)
            if (!TextUtils.isEmpty(sRoleInfo.roleName)) {
                zhugeJsonObj.put("roleName", sRoleInfo.roleName)
            }
        }
        ZhugeSDK.getInstance().identify(BaseApplication.instance, userId.toString(), zhugeJsonObj)
    }
}
