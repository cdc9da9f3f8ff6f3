/*
 * Lets the user pick one project from a paged, pull-to-refresh list and, on submit, saves the
 * choice and loads that project's bottom navigation menu before opening HomeActivity. The project
 * chosen earlier is read from mmkv and handed to the adapter. The list loads once at start through
 * onLoadRetry, and pull-to-refresh and load-more also call getProjectList. The view model's
 * listData feeds the adapter after onRequestSuccess, errors from the project request go to the
 * adapter's error handling, and menuStatus turning true closes this screen.
 */
package com.calsalia.app.yiguan.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.maia.base.util.ToastUtils
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.block.LoginBlock
import com.calsalia.app.yiguan.data.response.AssociatedProjectInfo
import com.calsalia.app.yiguan.ui.adapter.ProjectListAdapter
import com.calsalia.app.yiguan.viewmodel.ProjectListViewModel
import com.calsalia.library.baselib.base.BaseVmActivity
import com.calsalia.library.baselib.core.BaseApplication
import com.calsalia.library.baselib.ext.dp
import com.calsalia.library.baselib.ext.initBack
import com.calsalia.library.baselib.ext.initVertical
import com.calsalia.library.baselib.ext.loadListError
import com.calsalia.library.baselib.ext.loadListSuccess
import com.calsalia.library.baselib.ext.loadMore
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.baselib.util.SpaceItemDecoration
import com.calsalia.library.net.entity.base.LoadStatusEntity
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import com.toolkit.core.analytics.track.EventTracker

class SelectProjectListActivity(private val layoutId: Int = R.layout.activity_project_list) : BaseVmActivity<ProjectListViewModel>() {
    private var projectId: String? = null//登陆时选择的项目ID
    private var isChangeProject = false//是否跨项目跳转


    private val projectListAdapter: ProjectListAdapter by lazy { ProjectListAdapter(mutableListOf()) }


    override fun getLayoutId() = layoutId

    override fun doStatics() {
        super.doStatics()
        EventTracker.onEvent("Enter_ProjectListPage")
    }

    override fun initObserver() {
        // Only a true value moves on to HomeActivity and finishes this screen; false is ignored.
        mViewModel.menuStatus.observe(this, Observer {
            if (it) {
                this@SelectProjectListActivity.toStartActivity(HomeActivity::class.java)
                this@SelectProjectListActivity.finish()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Stays null when nothing is stored, so the adapter then gets null as well.
        projectId = mmkv.decodeParcelable("project_select_info", AssociatedProjectInfo::class.java)?.id
        isChangeProject = intent.getBooleanExtra(FLAG_IS_CHANGE_PROJECT, false)
        // When switching projects from inside the app, back closes the screen. Otherwise the back
        // action does nothing and uses a transparent color, so the user has to pick a project to
        // leave.
        if (isChangeProject) {
            mToolbar.initBack("进入项目") {
                finish()
            }

        } else {
            mToolbar.initBack("进入项目", R.color.transparent) {}
        }
        mToolbar.getBaseToolBar()[0].visibility = View.GONE
        // Pull-to-refresh reloads with true, and load-more asks for the next page with false.
        findViewById<SmartRefreshLayout>(R.id.listSmartRefresh).refresh {
            mViewModel.getProjectList(true)
        }.loadMore {
            mViewModel.getProjectList(false)
        }
        findViewById<RecyclerView>(R.id.listRecyclerView).initVertical(projectListAdapter).addItemDecoration(SpaceItemDecoration(8.dp.toInt(), 8.dp.toInt()))

        projectListAdapter.setProjectId(projectId)
        onLoadRetry()
        submitProject()
    }

    override fun onLoadRetry() {
        // Serves both the first load from initView and retries, passing a second true that
        // pull-to-refresh does not pass.
        mViewModel.getProjectList(true, true)
    }

    override fun onRequestError(loadStatus: LoadStatusEntity) {
        super.onRequestError(loadStatus)
        // Only errors from the project list request update the list and refresh layout; other
        // request codes get just the base handling.
        when (loadStatus.requestCode) {
            "v1/projects/action/getProjectByCurrentUser" ->
                projectListAdapter.loadListError(loadStatus, uiStatusManger, findViewById<SmartRefreshLayout>(R.id.listSmartRefresh))
        }
    }

    override fun onRequestSuccess() {
        mViewModel.listData.observe(this, Observer {
            projectListAdapter.loadListSuccess(it, findViewById<SmartRefreshLayout>(R.id.listSmartRefresh))
        })
    }

    private fun submitProject() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val selectItems = projectListAdapter.data.filter { list ->
                list.isSelected
            }
            if (selectItems.isNotEmpty()) {
                // Only the first selected item in adapter order is used, even if several are
                // selected.
                selectItems[0].apply {
                    // TextUtils.equals counts two nulls as equal. Picking the same project as
                    // before just closes the screen, while a new one is saved first and then its
                    // menu is requested.
                    if (!TextUtils.equals(projectId, id)) {
                        LoginBlock.saveSelectProject(selectItems[0])
                        mViewModel.getBottomNavMenu(id)
                    } else {
                        finish()
                    }
                }
            } else {
                ToastUtils.show(BaseApplication.instance, "请先选择项目")
            }
        }

    }

    companion object {
        const val FLAG_IS_CHANGE_PROJECT = "flag_is_change_project"
    }
}
