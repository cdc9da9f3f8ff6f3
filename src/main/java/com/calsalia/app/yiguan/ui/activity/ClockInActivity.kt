/*
 * Screen that lets the user clock in only after ticking a checkbox. BaseVmActivity supplies the
 * layout through getLayoutId and then calls initView, which looks up the views before wiring the
 * toolbar and listeners. The checkbox listener keeps the clock-in row's enabled flag and
 * background in step with the checked state, and a tap on the enabled row shows a success toast.
 */
package com.calsalia.app.yiguan.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.viewmodel.ClockInViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.toStartActivity
import widget.toast.ToastUtils2

/**
 * Android creates activities through a no-argument constructor, which Kotlin generates here
 * because layoutId has a default, so the system always uses R.layout.activity_clock.
 */
class ClockInActivity(private val layoutId: Int = R.layout.activity_clock) :
    BaseVmActivity<ClockInViewModel>(), View.OnClickListener {
    private lateinit var llClockInView: LinearLayout
    private lateinit var cbClockIn: CheckBox
    private lateinit var tvClockIn: TextView

    companion object {
        fun start(context: Context) {
            context.toStartActivity(ClockInActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first: initToolbar and initAction read the lateinit views, which would throw
        // UninitializedPropertyAccessException if not yet assigned.
        initView()
        initToolbar()
        initAction()
    }

    private fun initAction() {
        llClockInView.setOnClickListener(this)
        // android:enabled in the layout is not read by a LinearLayout, so the start state is set here
        llClockInView.isEnabled = cbClockIn.isChecked

        // The clock-in button is only usable while the checkbox is ticked
        cbClockIn.setOnCheckedChangeListener { buttonView, isChecked ->
            llClockInView.isEnabled = isChecked
            // Background is only swapped on a toggle; until the first toggle the row keeps
            // whatever background the layout gives it.
            if (isChecked) {
                llClockInView.background =
                    ContextCompat.getDrawable(mContext, R.drawable.shape_clock_in_enable)
            } else {
                llClockInView.background =
                    ContextCompat.getDrawable(mContext, R.drawable.shape_clock_in_disable)
            }
        }

    }

    private fun initToolbar() {
        mToolbar.apply {
            setCenterTitle("打卡")
            baseToolBar.setNavigationIcon(R.mipmap.ic_image_back)
            baseToolBar.setNavigationOnClickListener {
                finish()
            }
        }
    }

    private fun initView() {
        llClockInView = findViewById(R.id.ll_clock_view)
        tvClockIn = findViewById(R.id.tv_clock_in)
        cbClockIn = findViewById(R.id.cb_click_able)
    }

    override fun onClick(v: View) {
        // Only llClockInView registers this listener, and a disabled row receives no clicks, so
        // this branch runs only while the checkbox is ticked.
        when (v.id) {

            R.id.ll_clock_view -> {
                ToastUtils2.showToast("打卡成功啦")
            }
        }
    }

    override fun showToolBar(): Boolean {
        return true

    }
}
