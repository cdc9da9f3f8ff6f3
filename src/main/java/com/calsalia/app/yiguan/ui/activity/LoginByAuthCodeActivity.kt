/*
 * Logs a user in with a mobile number and an SMS code. Taps ask LoginViewModel for a code or a
 * login. Its authStatus LiveData starts a 60-second resend countdown, and loginStatus moves on to
 * role selection. The privacy box must be ticked before login; the first agreement is stored in
 * MMKV and triggers sdkInit once.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.eventViewModel
import com.calsalia.app.yiguan.sdkInit
import com.calsalia.app.yiguan.viewmodel.LoginViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.toStartActivity

/**
 * 验证码登录页
 */
class LoginByAuthCodeActivity : BaseVmActivity<LoginViewModel>(), View.OnClickListener {

    private lateinit var etMobile: EditText
    private lateinit var etAuthCode: EditText
    private lateinit var tvGetCode: TextView
    private lateinit var cbPrivacy: CheckBox

    // 验证码倒计时
    private val countDown = object : CountDownTimer(60_000, 1_000) {
        override fun onTick(millisUntilFinished: Long) {
            tvGetCode.text = getString(R.string.auth_code_countdown, millisUntilFinished / 1000)
        }

        // Re-enables the button that the authStatus observer disabled.
        override fun onFinish() {
            tvGetCode.isEnabled = true
            tvGetCode.setText(R.string.get_auth_code)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login_by_auth_code

    override fun showToolBar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        etMobile = findViewById(R.id.et_mobile)
        etAuthCode = findViewById(R.id.et_auth_code)
        tvGetCode = findViewById(R.id.tv_get_code)
        cbPrivacy = findViewById(R.id.cb_privacy)
        // 已同意过隐私协议（如退出登录后）则默认勾选
        cbPrivacy.isChecked = mmkv.decodeBool("is_show_privacy", false)
    }

    override fun initData() {
    }

    override fun initListener() {
        tvGetCode.setOnClickListener(this)
        findViewById<View>(R.id.btn_login).setOnClickListener(this)
        findViewById<View>(R.id.tv_user_protocol).setOnClickListener(this)
        findViewById<View>(R.id.tv_user_privacy).setOnClickListener(this)
    }

    override fun initObserver() {
        mViewModel.authStatus.observe(this, Observer {
            if (it) {
                tvGetCode.isEnabled = false
                // The button stays disabled until onFinish, which blocks repeat requests during
                // the countdown.
                countDown.start()
            }
        })
        mViewModel.loginStatus.observe(this, Observer {
            if (it) {
                toStartActivity(this, SelectRoleActivity::class.java)
                // Finishing removes this page from the back stack after moving to role selection.
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_get_code -> mViewModel.getAuthCode(etMobile.text.toString().trim())
            R.id.btn_login -> {
                if (!cbPrivacy.isChecked) {
                    ToastUtils.show(this, getString(R.string.please_agree_privacy))
                    return
                }
                // 同意隐私协议后才初始化各 SDK
                if (!mmkv.decodeBool("is_show_privacy", false)) {
                    mmkv.encode("is_show_privacy", true)
                    sdkInit()
                }
                mViewModel.loginByAuthCode(etMobile.text.toString().trim(), etAuthCode.text.toString().trim())
            }
            // getLocalPrivacy must hold at least two entries: the protocol link opens index 0 and
            // the privacy link opens index 1.
            R.id.tv_user_protocol -> jumpH5Page(this, eventViewModel.getLocalPrivacy()[0].value, true)
            R.id.tv_user_privacy -> jumpH5Page(this, eventViewModel.getLocalPrivacy()[1].value, true)
        }
    }

    override fun onDestroy() {
        // Cancelling stops ticks from touching views after the activity is destroyed.
        countDown.cancel()
        super.onDestroy()
    }
}
