/*
 * Shows the current user's projects in a list with sort and business-type spinners, a self-build
 * filter and pull-to-refresh, and handles opening, deleting and creating projects and enterprise
 * certification. Three fields, sortType, businessType and projectNature, hold the filter state.
 * Every user change updates one of them and calls requestData, which passes all three to
 * ProjectViewModel.getBProjectsByCurrentUser. Results come back through LiveData observed in
 * initObserver: projectData fills the adapter or shows a role-styled empty view, typeData fills
 * the business-type spinner, and deleteLiveData removes the item held in currentItem. A full
 * filter reset happens on first load and whenever MainActivity signals a refresh.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.ProjectBean
import com.calsalia.app.yiguan.ui.activity.EnterPriseAuthActivity
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.ProjectAdapter
import com.calsalia.app.yiguan.utils.getRodeCode
import com.calsalia.app.yiguan.viewmodel.MainViewModel
import com.calsalia.app.yiguan.viewmodel.ProjectViewModel
import com.calsalia.common.view.spinner.MySpinner
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.ext.toStartActivity
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout

import widget.dialog.WeakDialog
import widget.dialog.OnWeakClickListener

/**
 * The layout id is a constructor parameter with a default value, and getLayoutId returns it so the
 * base class can inflate it.
 */
class ProjectFragment(private val layoutId: Int = R.layout.fragment_project) :
    BaseVmFragment<ProjectViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int = layoutId

    /**
     * The sort spinner listener indexes into this list, so it relies on initData having assigned
     * it from the view model first.
     */
    private lateinit var sortTypeList: List<String>
    /**
     * Stays null until typeData delivers a non-null list, and until then business-type selections
     * are ignored.
     */
    private var businessTypeList: List<String>? = null

    /**
     * These are the default labels, and requestData(true) restores both of them together with
     * index 0 of each spinner.
     */
    private var sortType = "综合排序"
    private var businessType = "项目排序"
    /**
     * Empty means no nature filter, and the value is "SELF_BUILD" while the self-build checkbox is
     * on.
     */
    private var projectNature = ""

    private var isAutoBuild = false
    /**
     * Holds the project picked for deletion from the trash-icon tap, through the dialog
     * confirmation, to the deleteLiveData result.
     */
    private var currentItem: ProjectBean? = null

    private val projectAdapter: ProjectAdapter by lazy {
        ProjectAdapter(R.layout.adapter_item_project)
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * 监听MainActivity通知子fragment刷新数据
     */
    private fun fragmentRefreshObserver() {
        // Subscribes only when hosted by MainActivity. The emitted string is ignored, and any
        // emission triggers refreshData, which is a full reset.
        if (activity is MainActivity) {
            (activity as MainActivity).mViewModel.notifyChildFragmentRefresh.observe(this, Observer<String> { _ ->
                refreshData()
            })
        }
    }

    /**
     * With isRefresh true, resets every filter, both spinners, the checkbox and the create-button
     * visibility before querying. With false, queries with the filters as they stand. For example,
     * after a sort pick and a ticked checkbox, a pull-to-refresh keeps both, while refreshData
     * clears both.
     */
    private fun requestData(isRefresh: Boolean) {
        if (isRefresh) {
            requireView().findViewById<MySpinner>(R.id.sp_sort_type).setSelectedIndex(0)
            sortType = "综合排序"
            requireView().findViewById<MySpinner>(R.id.sp_business_type).setSelectedIndex(0)
            businessType = "项目排序"
            requireView().findViewById<MySpinner>(R.id.sp_business_type).setTextAndArrowColor(0)
            isAutoBuild = false
            requireView().findViewById<CheckBox>(R.id.cb_auto_build).isChecked = isAutoBuild
            projectNature = ""

            // The create-project entry is shown only for role code BM3.
            if (getRodeCode() == "BM3") {
                requireView().findViewById<TextView>(R.id.tv_create_project).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_create_project).visibility = View.GONE
            }
        }
        mViewModel.getBProjectsByCurrentUser(sortType, businessType, projectNature)
    }

    // 项目删除对话框
    private fun showDeleteDialog() {
        // Cancel does nothing, and OK asks the view model to delete currentItem's project if one
        // is set. The list changes only later, when deleteLiveData reports true.
        val builder = WeakDialog.Builder(context)
        builder.apply {
            title = mActivity.getString(R.string.confirm_delete_project)
            isCanceledOnTouchOutside = true

            negativeText = mActivity.getString(R.string.cancel)
            negativeListener = OnWeakClickListener { _, _ -> }

            positiveText = mActivity.getString(R.string.ok)
            positiveListener = OnWeakClickListener { _, _ ->
                currentItem?.let {
                    mViewModel.deleteProject(it.projectId)
                }
            }
        }
        val dialog = WeakDialog(builder)
        dialog.show()
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_title).text = getText(R.string.project)

        // The first query runs before either spinner is populated, so it uses the default labels.
        requestData(true)

        requireView().findViewById<CheckBox>(R.id.cb_auto_build).isChecked = isAutoBuild
        requireView().findViewById<RecyclerView>(R.id.rv_project).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_project).adapter = projectAdapter

        sortTypeList = mViewModel.sortTypeList

        requireView().findViewById<MySpinner>(R.id.sp_sort_type).setItems(sortTypeList)
        requireView().findViewById<MySpinner>(R.id.sp_sort_type).setSelectedIndex(0)
        // Business types load asynchronously and reach the spinner through the typeData observer.
        mViewModel.getBusinessTypeList()
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_create_project).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_build_project).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_certificate).setOnClickListener(this)

        requireView().findViewById<MySpinner>(R.id.sp_sort_type).setOnItemSelectedListener { _, position, _, _ ->
            sortType = sortTypeList[position]
            requestData(false)
        }

        requireView().findViewById<MySpinner>(R.id.sp_sort_type).setOnNothingSelectedListener { spinner ->
            spinner.selectedIndex
        }

        // 业务类型选择监听
        requireView().findViewById<MySpinner>(R.id.sp_business_type).setOnNothingSelectedListener { spinner ->
            spinner.selectedIndex
        }

        requireView().findViewById<MySpinner>(R.id.sp_business_type).setOnItemSelectedListener { _, position, _, _ ->
            businessTypeList?.run {
                businessType = get(position)
                requestData(false)
            }
        }

        // Pull-to-refresh keeps the current filters, unlike refreshData.
        requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).refresh {
            requestData(false)
        }

        projectAdapter.setOnItemClickListener { _, _, position ->
            val item = projectAdapter.data[position] as ProjectBean
            // Opens the tapped project's projectUrl as a web page.
            jumpH5Page(mActivity, item.projectUrl, true)
        }

        projectAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_rubbish) {
                // Only the trash icon is handled: the item is stored first so the dialog's OK
                // action can read it.
                currentItem = projectAdapter.data[position] as ProjectBean
                showDeleteDialog()
            }
        }
    }


    override fun refreshData() {
        requestData(true)
    }

    override fun initObserver() {
        super.initObserver()

        mViewModel.projectData.observe(this, Observer {

            // Each result ends both the refresh and the load-more states, and load-more is marked
            // as having no more data because setList replaces the whole list.
            requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishLoadMoreWithNoMoreData()

            if (it != null) {
                requireView().findViewById<View>(R.id.ll_empty_view).visibility = View.GONE
                projectAdapter.setList(it)

            } else {
                requireView().findViewById<View>(R.id.ll_empty_view).visibility = View.VISIBLE
                // Visitors get an 18sp bold title plus the notice and certification button, while
                // other roles get a 16sp normal title with both hidden.
                if ("VISITOR" == getRodeCode()) {
                    requireView().findViewById<TextView>(R.id.tv_empty_title).setTextColor(ContextCompat.getColor(mActivity, R.color.color_323232))
                    requireView().findViewById<TextView>(R.id.tv_empty_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    requireView().findViewById<TextView>(R.id.tv_empty_title).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    requireView().findViewById<TextView>(R.id.tv_empty_notice).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_certificate).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty_title).setTextColor(ContextCompat.getColor(mActivity, R.color.color_5B5B5B))
                    requireView().findViewById<TextView>(R.id.tv_empty_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    requireView().findViewById<TextView>(R.id.tv_empty_title).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    requireView().findViewById<TextView>(R.id.tv_empty_notice).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_certificate).visibility = View.GONE
                }
            }

        })

        mViewModel.typeData.observe(this, Observer {
            // A null emission is ignored, and a new list replaces businessTypeList and resets the
            // spinner to its first item.
            if (it != null) {
                this.businessTypeList = it
                requireView().findViewById<MySpinner>(R.id.sp_business_type).setItems(it)
                requireView().findViewById<MySpinner>(R.id.sp_business_type).setSelectedIndex(0)
            }
        })

        mViewModel.deleteLiveData.observe(this, Observer { res ->
            res?.let {
                // On true, removes currentItem by equality and redraws the whole list. A false or
                // null result leaves both the list and currentItem as they were.
                if (it) {
                    projectAdapter.data.remove(currentItem)
                    projectAdapter.notifyDataSetChanged()
                    currentItem = null
                }
            }

        })

        // The refresh subscription is registered after the fragment's own observers.
        fragmentRefreshObserver()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_create_project -> {
                // Opens the project creation page as a web page.
                jumpH5Page(mActivity, "https://portal.example/fe-admin/roles/BM3/createBid?", true)
            }
            R.id.ll_build_project -> {
                // Flips the self-build flag, syncs the checkbox and projectNature, and queries
                // while keeping the sort and business filters.
                isAutoBuild = !isAutoBuild
                requireView().findViewById<CheckBox>(R.id.cb_auto_build).isChecked = isAutoBuild
                projectNature = if (isAutoBuild) "SELF_BUILD" else ""
                requestData(false)
            }
            R.id.tv_certificate -> {
                // 企业认证
                toStartActivity(mActivity, EnterPriseAuthActivity::class.java)
            }
        }
    }
}
