/*
 * Collects an enterprise name, contact person and phone number and submits them through
 * EnterPriseAuthViewModel for enterprise authentication. The phone field is prefilled from the
 * MMKV key user_mobile. Three text watchers keep the apply button enabled only while all three
 * fields hold text. Pressing apply checks the phone, sends the three values and logs a tracking
 * event. The authSuccess observer then either opens EnterPriseAuthResultActivity or shows a
 * failure toast.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.viewmodel.EnterPriseAuthViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.getMmkv
import com.calsalia.library.baselib.ext.toStartActivity

import library.titlebar.listener.OnTitleBarListener
import library.tracking.util.TrackUtils
import widget.toast.ToastUtils2

/**
 * Every parameter has a default, so Kotlin also emits the no-argument constructor the system needs
 * to create the activity.
 */
class EnterPriseAuthActivity(
    private val layoutId: Int = R.layout.activity_enterprise_authentication
) :
    BaseVmActivity<EnterPriseAuthViewModel>() {
    override fun getLayoutId(): Int = layoutId


    /**
     * Records a page-entry tracking event.
     */
    override fun doStatics() {
        TrackUtils.onEvent("Enter_Enterprise_Page_20211105")
    }

    override fun initView(savedInstanceState: Bundle?) {
        with(mTitleBar) {
            titleView.setText(resources.getString(R.string.enterprise_authentication))
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(view: View?) {
                    finish()
                }

                override fun onRightClick(view: View?) {
                }

                override fun onTitleClick(view: View?) {
                }

            })
        }
    }

    override fun initData() {
        // Uses an empty string when no mobile is stored, leaving the field blank.
        findViewById<AppCompatEditText>(R.id.et_enterprise_phone).setText(
            getMmkv().decodeString("user_mobile","")
        )
    }

    override fun showToolBar(): Boolean {
        return true
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.authSuccess.observe(this, object : Observer<Boolean> {
            // On true the result screen opens and this one finishes, so going back does not return
            // to the form; on false the user stays on the form.
            override fun onChanged(t: Boolean) {
                if (t) {
                    mContext.toStartActivity(EnterPriseAuthResultActivity::class.java)
                    finish()
                } else {
                    ToastUtils2.showToast("提交申请失败")
                }
            }
        })
    }

    override fun initListener() {
        // Validation runs on click, in addition to the button-enabling rule.
        findViewById<Button>(R.id.btn_apply).setOnClickListener {
            val phoneNumber =
                findViewById<AppCompatEditText>(R.id.et_enterprise_phone).text.toString()

            // The only phone rules are non-empty and a leading 1: 13800000000 passes, while 0571
            // or a blank field shows the toast and sends nothing.
            if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.startsWith("1")) {
                ToastUtils2.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val enterPriseName = findViewById<AppCompatEditText>(R.id.et_enterprise_name).text.toString()
            val  enterPriseConnector = findViewById<AppCompatEditText>(R.id.et_enterprise_connector).text.toString()
            // Reads the same phone field as phoneNumber, so the contact info sent equals the
            // number just validated.
            val enterPriseContactInfo = findViewById<AppCompatEditText>(R.id.et_enterprise_phone).text.toString()

            mViewModel.enterPriseAuth(
                enterPriseName,
                enterPriseConnector,
                enterPriseContactInfo
            )
            TrackUtils.onEvent("Click_Enterprise_Submit_Button_20211105")
        }

        //添加输入完毕监听
        findViewById<AppCompatEditText>(R.id.et_enterprise_phone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                applyAvailable(
                    s,
                    findViewById<AppCompatEditText>(R.id.et_enterprise_name),
                    findViewById<AppCompatEditText>(R.id.et_enterprise_connector),
                )
            }
        })

        findViewById<AppCompatEditText>(R.id.et_enterprise_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                applyAvailable(
                    s,
                    findViewById<AppCompatEditText>(R.id.et_enterprise_connector),
                    findViewById<AppCompatEditText>(R.id.et_enterprise_phone),
                )
            }
        })

        findViewById<AppCompatEditText>(R.id.et_enterprise_connector).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                applyAvailable(
                    s,
                    findViewById<AppCompatEditText>(R.id.et_enterprise_name),
                    findViewById<AppCompatEditText>(R.id.et_enterprise_phone),
                )
            }
        })

    }

    /**
     * Enables apply only when all three fields have content. The edited field counts as filled
     * with any character, while the other two must keep a non-whitespace character after trimming.
     * So with the others filled, a name of two spaces still enables the button.
     */
    private fun applyAvailable(
        editable: Editable,
        etText: TextView,
        etText2: TextView
    ) {
        val btnRegister = findViewById<Button>(R.id.btn_apply)
        val phoneText = editable.isNotEmpty()
                &&  etText.text.toString().trim { it <= ' ' }.isNotEmpty()
                && etText2.text.toString().trim { it <= ' ' }.isNotEmpty()
        btnRegister.isEnabled = phoneText
    }

}
