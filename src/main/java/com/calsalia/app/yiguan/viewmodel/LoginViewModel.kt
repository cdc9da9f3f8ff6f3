/*
 * Drives a phone-number login flow: it checks the mobile number, requests an SMS code using an
 * AES-encrypted payload, logs in by SMS code or one-key token, then loads and selects a user role.
 * Each network call runs through rxHttpRequest, with an onRequest block that awaits a
 * UserRepository call and an onError block for failures. Results go to observable fields and
 * LiveData that the UI watches, and LoginBlock persists them. getAuthCode must succeed before
 * loginByAuthCode, because it fills smsId, which the login call requires and sends. selectRole
 * expects an item and a list, typically taken from what getRoleData published.
 */
package com.calsalia.app.yiguan.viewmodel

import android.app.Dialog
import android.text.TextUtils
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import app.common.core.security.aes.AesCrypto
import widget.dialog.OnWeakClickListener
import widget.dialog.WeakDialog
import widget.toast.ToastUtils2
import com.google.gson.Gson
import com.calsalia.app.maia.base.util.StringUtils
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.core.databinding.StringObservableField
import com.calsalia.library.baselib.core.livedata.BooleanLiveData
import com.calsalia.library.baselib.ext.currentActivity
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest
import com.calsalia.library.net.error.getCode
import com.calsalia.library.net.interception.logging.util.LogUtils
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher

class LoginViewModel : BaseViewModel() {

    /**
     * Log tag used only by the role-related log lines below.
     */
    private val tag = "LoginViewModel"

    // 验证码id
    val smsId = StringObservableField()

    // 验证码是否发送成功
    var authStatus = BooleanLiveData()

    // 登录是否成功
    var loginStatus = BooleanLiveData()

    // 角色列表
    var roleList = MutableLiveData<List<RoleItemBean>>()

    // 选择角色状态
    var selectStatus = BooleanLiveData()

    /**
     * 校验手机号
     */
    private fun invalidMobile(mobile: String): Boolean {
        // Only emptiness and an exact length of 11 characters are checked, so a string such as
        // "1234567890a" passes. The function returns true when the number is invalid, and it shows
        // the toast itself.
        var flag = TextUtils.isEmpty(mobile) || mobile.length != 11
        if (flag) {
            ToastUtils.show(
                BaseApplication.getInstance(),
                "请输入正确的手机号码～"
            )
        }
        return flag
    }

    /**
     * 获取验证码
     */
    fun getAuthCode(mobile: String) {
        if (invalidMobile(mobile)) {
            return
        }
        // The payload is the mobile, a pipe, then the current epoch milliseconds, so every request
        // encrypts to different bytes.
        val encodeFormat = mobile + "|" + System.currentTimeMillis()
        // AES 加密手机号和时间戳，结果转 Base64
        val aes = AesCrypto("AES_KEY_PLACEHOLDER", 128, "16-Bytes--String")
        // Any failure while encoding or encrypting is rethrown as a RuntimeException that keeps
        // only the message, so getAuthCode throws on the caller's thread before any request is
        // sent.
        val encode = try {
            val bytes = encodeFormat.toByteArray(StandardCharsets.UTF_8)
            try {
                aes.cipher.init(Cipher.ENCRYPT_MODE, aes.key, aes.iv)
                val encrypted = aes.cipher.doFinal(bytes)
                // Base64.DEFAULT inserts line breaks into long output and ends it with a newline,
                // so the string sent may contain newlines.
                String(Base64.encode(encrypted, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                throw RuntimeException(e.message)
            }
        } catch (e: Exception) {
            throw RuntimeException(e.message)
        }
        rxHttpRequest {
            onRequest = {
                val code = UserRepository.getAuthCode(encode).await()
                if (TextUtils.isEmpty(code)) {
                    authStatus.value = false
                    ToastUtils.show(
                        BaseApplication.getInstance(),
                        "获取验证码失败"
                    )
                } else {
                    // This id is what loginByAuthCode later checks for and passes with the user's
                    // code.
                    smsId.set(code)
                    authStatus.value = true
                }
            }
            onError = {
                authStatus.value = false
                ToastUtils.show(
                    BaseApplication.getInstance(),
                    it.message
                )
            }
        }
    }

    /**
     * 获取角色数据
     */
    fun getRoleData() {
        rxHttpRequest {
            try {
                onRequest = {
                    roleList.value = UserRepository.getRoleData().await()
                    if (roleList.value != null && roleList.value!!.isNotEmpty()) {
                        // A non-empty role list is persisted so it can be read back on later
                        // failures.
                        LoginBlock.saveRoleListInfo(roleList.value)
                        LogUtils.e(
                            tag,"角色请求成功了-----"
                        )
                    } else {
                        // 没有角色：以游客身份登录
                        LoginBlock.saveNoRoleUserInfo(1)
                        // With no roles the user is saved as a no-role user (argument 1), and an
                        // empty list is published and stored so observers receive a non-null
                        // value.
                        roleList.value = mutableListOf()
                        LoginBlock.saveRoleListInfo(roleList.value)
                        LogUtils.e(
                            tag,"角色请求成功了-----"
                        )
                    }
                }
                // On failure, cached roles under "save_role_list_info" are parsed as a JSON array
                // of RoleItemBean, and they replace the list only when non-empty.
                onError = {
                    var roleInfo =
                        mmkv.decodeString("save_role_list_info")// 获取保存的角色信息
                    if (StringUtils.isNotEmpty(roleInfo)) {
                        val roleList1: List<RoleItemBean> =
                            NBSGsonInstrumentation.fromJson<Array<RoleItemBean>>(Gson(), roleInfo, Array<RoleItemBean>::class.java).asList()// 角色列表数据
                        if (roleList1.isNotEmpty()) {
                            roleList.value = roleList1
                        }
                    }
                    if (roleList.value != null && roleList.value!!.isNotEmpty()) {
                        LogUtils.e(
                            tag,"角色请求失败了-----"
                        )
                    } else {
                        // Neither the network nor the cache gave roles, so observers get an empty
                        // list and the error message is shown.
                        roleList.value = mutableListOf()
                        ToastUtils.show(
                            BaseApplication.getInstance(),
                            it.message
                        )
                        LogUtils.e(
                            tag,"角色请求失败了-----"
                        )
                    }
                }
            } catch (e: Exception) {
                // If an exception is caught here, the list is reset to empty and the error is
                // logged.
                roleList.value = mutableListOf()
                LogUtils.e(tag,"角色请求报错了-----")
            }
        }
    }

    /**
     * 根据验证码登录
     */
    fun loginByAuthCode(mobile: String, smsCode: String) {
        // Checks run in order: SMS code, then mobile, then a stored smsId. The first check that
        // fails shows its message and stops.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.show(
                BaseApplication.getInstance(),
                "请输入验证码～"
            )
            return
        }
        if (invalidMobile(mobile)) {
            return
        }
        if (TextUtils.isEmpty(smsId.get())) {
            ToastUtils.show(
                BaseApplication.getInstance(),
                "请先发送短信验证码~"
            )
            return
        }
        rxHttpRequest {
            onRequest = {
                val loginUserInfo = UserRepository.loginByAuthCode(mobile, smsCode, smsId.get()).await()
                LoginBlock.saveUserInfo(loginUserInfo)
                loginStatus.value = true
            }
            onError = {
                loginStatus.value = false
                if ("429" == it.getCode().toString()) {
                    // Without a current activity the dialog is skipped, and loginStatus false is
                    // the only signal.
                    if (currentActivity != null) {
                        val builder = WeakDialog.Builder(currentActivity)
                        // The server message is preferred, and the built-in lock notice is used
                        // only when the message is null.
                        builder.title = it.message ?: "验证码错误次数过多，您的账户已锁定，请1小时后重试"
                        builder.canceledOnTouchOutside = true
                        builder.negativeText = "取消"
                        // Both buttons get listeners that do nothing.
                        builder.negativeListener = OnWeakClickListener { _, _ -> }
                        builder.positiveText = "确认"
                        builder.positiveListener = OnWeakClickListener { _, _ -> }
                        val dialog: Dialog = WeakDialog(builder)
                        dialog.show()
                    }
                } else {
                    ToastUtils.show(
                        BaseApplication.getInstance(),
                        it.message
                    )
                }
            }
        }
    }

    /**
     * 一键登录
     */
    fun oneKeyLogin(token: String?, callBack: () -> Unit) {
        // A null or empty token returns without a request and without changing loginStatus.
        if (TextUtils.isEmpty(token)) {
            return
        }
        rxHttpRequest {
            onRequest = {
                val loginUserInfo = UserRepository.oneKeyLogin(token).await()
                LoginBlock.saveUserInfo(loginUserInfo)
                callBack()
            }
            onError = {
                loginStatus.value = false
                ToastUtils2.showFailToast("提交失败")
            }
        }
    }

    /**
     * 选择角色
     */
    fun selectRole(item: RoleItemBean?, roleList: List<RoleItemBean>, roleCount: Int) {
        // Without a chosen role a toast asks for one and no request is made.
        if (item == null) {
            ToastUtils.show(BaseApplication.getInstance(), "请选择用户角色")
            return
        }
        rxHttpRequest {
            onRequest = {
                val loginUserInfo =
                    UserRepository.selectRole(item.roleId, item.tenantId).await()
                LoginBlock.saveRoleUserInfo(loginUserInfo, item, roleCount)
                LoginBlock.saveRoleListInfo(roleList)
                LoginBlock.saveSelectRole(item)
                selectStatus.value = true
                LogUtils.e(tag, "角色选择成功了-----")
            }
            onError = {
                selectStatus.value = false
                if (LoginBlock.getSaveRole() == null) {
                    ToastUtils.show(BaseApplication.getInstance(), it.message + "")
                }
                LogUtils.e(tag, "角色选择失败了-----")
            }
        }
    }

}
