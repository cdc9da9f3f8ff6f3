/*
 * Lets the user pick one role from a list that LoginViewModel.getRoleData loads on start and again
 * on pull-to-refresh, then submits the pick through selectRole. Tapping a row toggles it and
 * clears all other rows, and the confirm button follows the tapped row's selected state. The
 * roleList observer fills the adapter, or sends a logged-in user who has no roles straight to
 * MainActivity. The selectStatus observer navigates away once a selection succeeds.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.response.RoleItemBean
import com.calsalia.app.yiguan.ui.adapter.RoleAdapter
import com.calsalia.app.yiguan.viewmodel.LoginViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.toStartActivity

import core.base.app.common.click.SingleClick
import core.base.library.util.stats.StatsTracker
import core.base.library.widget.titlebar.TitleBarListener
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_select_role.*

class SelectRoleActivity(private val layoutId: Int = R.layout.activity_select_role) :
    BaseVmActivity<LoginViewModel>(), View.OnClickListener {

    // Holds the last list delivered by roleList; onClick reads the selected flags from these
    // items.
    private var roleList: List<RoleItemBean> = mutableListOf()
    private var selectRoleItem: RoleItemBean? = null
    // Size of the last delivered list, or 0 when it was empty; it is passed to selectRole together
    // with the list.
    private var roleCount: Int = 0
    // True when the screen is opened with the isFromMine extra. It shows the back arrow and makes
    // a successful selection call MainActivity.start with 4 instead of a plain start.
    private var isFromSetting = false

    private val st_refresh_layout: SmartRefreshLayout get() = findViewById(R.id.st_refresh_layout)

    private val roleAdapter by lazy { RoleAdapter(R.layout.adapter_item_select_role, null) }

    override fun getLayoutId(): Int = layoutId

    override fun showToolBar(): Boolean {
        return true
    }

    override fun doStatics() {
        //曝光
        StatsTracker.track("Enter_RoleSelect_Page")
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        val bundle = intent.extras
        isFromSetting = bundle?.getBoolean("isFromMine", false) == true

        if (isFromSetting) mTitleBar.leftView.visibility = View.VISIBLE else mTitleBar.leftView.visibility = View.GONE

        mTitleBar.apply {
            titleView.text = resources.getString(R.string.select_role)
            setOnTitleBarListener(object : TitleBarListener {
                override fun onLeftClick(view: View?) {
                    finish()
                }

                override fun onRightClick(view: View?) {

                }

                override fun onTitleClick(view: View?) {
                }
            })
        }

        rv_select_role.layoutManager = LinearLayoutManager(mContext)
        rv_select_role.adapter = roleAdapter
        mViewModel.getRoleData()

        // Confirm starts disabled until the observer sees a preselected role or the user taps a
        // row.
        tv_select_confirm.isEnabled = false
    }


    override fun initListener() {
        st_refresh_layout.refresh {
            mViewModel.getRoleData()
        }
        tv_select_confirm.setOnClickListener(this)
        roleAdapter.setOnItemClickListener { _, _, position ->
            val roleBean = roleAdapter.data[position]
            // Keeps at most one role selected: the tapped row flips, so tapping an already
            // selected row deselects it and disables confirm, and every other row is cleared.
            for (role in roleAdapter.data) {
                if (role == roleBean) {
                    role.selected = !role.selected
                    tv_select_confirm.isEnabled = role.selected
                } else {
                    role.selected = false
                }
            }
            roleAdapter.notifyDataSetChanged()

            StatsTracker.track("Click_Login_Enter_UserRoleSelect")
        }
    }

    override fun initObserver() {
        super.initObserver()
        mViewModel.roleList.observe(this, Observer {
            // Stops the refresh animation each time a list arrives, whether it was loaded by
            // initData or by a pull.
            st_refresh_layout.finishRefresh()
            roleList = it
            if (it.isNotEmpty()) {
                roleCount = it.size
                roleAdapter.setList(it)
                // Any role the data already marks as selected enables confirm; this loop never
                // disables it.
                for (role in it) {
                    if (role.selected) {
                        tv_select_confirm.isEnabled = true
                    }
                }
            } else {
                roleCount = 0
                // 游客（没有角色）直接进入首页
                if (LoginBlock.isLogin) {
                    toStartActivity(mContext, MainActivity::class.java)
                    finish()
                }
            }
        })

        mViewModel.selectStatus.observe(this, Observer {
            // Only a true status navigates; false leaves the user here.
            if (it) {
                StatsTracker.track("Click_UserRoleSelect_Confirm")
                if (isFromSetting) {
                    MainActivity.start(mContext, 4)
                } else {
                    toStartActivity(mContext, MainActivity::class.java)
                }
                finish()
            }
        })
    }


    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_select_confirm -> {
                // Reset first so that an earlier pick is not resubmitted; if no role is selected,
                // null is passed on.
                selectRoleItem = null
                for (role in roleList) {
                    if (role.selected) {
                        selectRoleItem = role
                        break
                    }
                }
                mViewModel.selectRole(selectRoleItem, roleList, roleCount)
            }
        }
    }


}
