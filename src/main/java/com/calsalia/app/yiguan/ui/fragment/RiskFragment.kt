/*
 * Shows a paged list of risk messages in a pull-to-refresh RecyclerView, backed by RiskViewModel.
 * Pull-down and load-more both call getRiskList. The riskData observer stops the refresh animation
 * and then shows either the list or an empty state. The hasNextPage observer decides whether
 * load-more can continue. A signal from the host MainActivity's MainViewModel only marks the list
 * as stale, and the reload happens on the next onResume, which also loads whenever the adapter is
 * empty.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.RiskAdapter
import com.calsalia.app.yiguan.viewmodel.MainViewModel
import com.calsalia.app.yiguan.viewmodel.RiskViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.loadMore
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.state.EmptyCallback
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import com.calsalia.library.widget.status.callback.Transport

class RiskFragment(
    private val layoutId: Int = R.layout.fragment_message_layout
):BaseVmFragment<RiskViewModel>() {
	
	/**
	 * Created lazily with no initial items, so its data stays empty until the first riskData
	 * emission, which is what the size check in onResume depends on.
	 */
	private val mAdapter: RiskAdapter by lazy {
		RiskAdapter(R.layout.adapter_item_message_risk, null)
	}
	
	/**
	 * Set by the activity-level signal and cleared when a new riskData list arrives, so a pending
	 * reload lasts until the fragment resumes.
	 */
	private var needRefresh = false
	    override fun getLayoutId(): Int = layoutId
	    override fun initListener() {
	    	// Pull-down passes true, the same argument refreshData uses, while load-more below
	    	// passes false.
	    	requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).refresh {
			    mViewModel.getRiskList(true)
		    }
		    requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).loadMore {
			    mViewModel.getRiskList(false)
		    }
	    }
	    override fun initObserver() {
			    super.initObserver()
				mViewModel.riskData.observe(this) {
					// The refresh animation is stopped on every emission, including an empty one.
					requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishRefresh()
					needRefresh = false
					// A null or empty list switches to the empty layout without touching the
					// adapter's current items.
					if (!it.isNullOrEmpty()) {
						showSuccessUi()
						mAdapter.setList(it)
					} else {
						showEmptyUi()
					}
			    }
					mViewModel.hasNextPage.observe( this) {
						// True ends the load-more animation normally; false marks the footer as
						// having no more data.
						if (it){
							requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishLoadMore(true)
						}else{
							requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishLoadMoreWithNoMoreData()
						}
				    }
			    // The host must be MainActivity holding a MainViewModel, or these casts throw.
			    val mainActivity = activity as MainActivity
			    val mainViewModel = mainActivity.mViewModel as MainViewModel
			    mainViewModel.notifyChildFragmentRefresh.observe(this) {
				    needRefresh = true
			    }
	    }
	    override fun initView(savedInstanceState: Bundle?) {
		    requireView().findViewById<RecyclerView>(R.id.rv_layout).layoutManager = LinearLayoutManager(context)
		    requireView().findViewById<RecyclerView>(R.id.rv_layout).adapter = mAdapter
		    // Swaps the empty-state text for the risk-specific string each time EmptyCallback is
		    // shown.
		    uiStatusManger.setCallBack(EmptyCallback::class.java, Transport { _, contentView ->
			    val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)
			    tvMessage.text = getString(R.string.empty_risk)
		    })
	    }
	
		override fun onResume() {
			super.onResume()
			// For example, on the first resume with 0 items the list loads; on a later resume with
			// items loaded and needRefresh false, nothing is requested.
			if (mAdapter.data.size == 0 || needRefresh) {
				refreshData()
			}
		}
		
		/**
		 * 通知刷新当前列表
		 */
		override fun refreshData() {
			mViewModel.getRiskList(true)
		}
	    override fun initData() {
	    }
}
