/*
 * Shows a paged task list in a pull-to-refresh RecyclerView, backed by TaskViewModel, with two
 * actions on each row. The deal button opens the item's second extCfg URL as a web page and marks
 * the list as stale. The ignore button sends the item's id to updateMessage and remembers its row
 * and id. When dealData reports success, the fragment fetches that item by id and writes it back
 * into the remembered row. It then asks the parent MessageFragment to recount notices. The
 * MainViewModel signal from the host activity reloads the list immediately.
 */
package com.calsalia.app.yiguan.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.app.yiguan.R
import com.calsalia.app.yiguan.data.response.MessageDetailBean
import com.calsalia.app.yiguan.ui.activity.MainActivity
import com.calsalia.app.yiguan.ui.adapter.TaskAdapter
import com.calsalia.app.yiguan.viewmodel.MainViewModel
import com.calsalia.app.yiguan.viewmodel.TaskViewModel
import com.calsalia.library.baselib.base.BaseVmFragment
import com.calsalia.library.baselib.ext.jumpH5Page
import com.calsalia.library.baselib.ext.loadMore
import com.calsalia.library.baselib.ext.refresh
import com.calsalia.library.baselib.state.EmptyCallback
import com.calsalia.library.widget.adapter.base.BaseQuickAdapter
import com.calsalia.library.widget.adapter.base.listener.OnItemChildClickListener
import com.calsalia.library.widget.smartrefresh.layout.SmartRefreshLayout
import com.calsalia.library.widget.status.callback.Transport

class TaskFragment(
    private val layoutId: Int = R.layout.fragment_message_layout
):BaseVmFragment<TaskViewModel>() {
	
		private val mAdapter: TaskAdapter by lazy {
			TaskAdapter(R.layout.adapter_item_task, null)
		}
		
		private var needRefresh = false
		/**
		 * Saved between an ignore click and the messageDetailData reply, and -1 before any ignore;
		 * a second click overwrites the first.
		 */
		private var currentPosition = -1
		/**
		 * Used to fetch the ignored item again once dealData reports success.
		 */
		private var currentId = -1
		override fun getLayoutId(): Int = layoutId
		
		override fun initListener() {
			requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).refresh {
				mViewModel.getTaskList(true)
			}
			requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).loadMore {
				mViewModel.getTaskList(false)
			}
			mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
				override fun onItemChildClick(
					adapter: BaseQuickAdapter<*, *>,
					view: View,
					position: Int) {
					when (view.id) {
						R.id.tv_deal -> {
							val data = adapter.data[position] as MessageDetailBean
							// Takes the url of the second extCfg entry; a missing list, entry or
							// url gives an empty string, which skips the jump.
							var url = data.extCfg?.getOrNull(1)?.url ?: ""
							// A leading slash is dropped so the path joins the fixed base without
							// doubling it; for example, "/a/b" becomes "a/b".
							if(url.startsWith("/")){
								url = url.substring(1)
							}
							if(url.isNotEmpty()){
									url = "https://portal.example/fe-admin/$url"
									context?.jumpH5Page(url, true)
									// Set after opening the page, so coming back to this fragment
									// reloads the list in onResume.
									needRefresh = true
							}
						}
						R.id.tv_ignore -> {
							// updateMessage takes a list, and here it always holds a single id.
							val taskIds = ArrayList<Int>()
							val data = adapter.data[position] as MessageDetailBean
							currentPosition = position
							currentId = data.id
							taskIds.add(data.id)
							mViewModel.updateMessage(taskIds)
						}
					}
				}
			})
		}
		
		override fun initObserver() {
			super.initObserver()
			mViewModel.messageData.observe(this) {
				requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishRefresh()
				if (!it.isNullOrEmpty()) {
					showSuccessUi()
					mAdapter.setList(it)
				} else {
					showEmptyUi()
				}
			}
			mViewModel.dealData.observe(this) {
				// Only a true result triggers the follow-up fetch for the ignored item.
				if(it){
					mViewModel.getNoticeById(currentId)
				}
			}
			mViewModel.messageDetailData.observe(this){
				if (it != null) {
					// Replaces the row at the saved position instead of reloading every page.
					mAdapter.data[currentPosition] = it
					mAdapter.notifyDataSetChanged()
					// 通知父页面刷新数量
					val parFragment = parentFragment as MessageFragment
					// Makes the parent recount notices; the cast above assumes the parent is a
					// MessageFragment.
					parFragment.mViewModel.getNoticeCount()
				}
			}
			mViewModel.hasNextPage.observe( this) {
				if (it){
					requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishLoadMore(true)
				}else{
					requireView().findViewById<SmartRefreshLayout>(R.id.st_refresh_layout).finishLoadMoreWithNoMoreData()
				}
			}
			val mainActivity = activity as MainActivity
			val mainViewModel = mainActivity.mViewModel as MainViewModel
			mainViewModel.notifyChildFragmentRefresh.observe(this) {
				// Unlike the deal flow, which sets needRefresh, this signal reloads at once.
				refreshData()
			}
		}
		
		override fun initView(savedInstanceState: Bundle?) {
			// Uses mActivity as the layout manager's context.
			requireView().findViewById<RecyclerView>(R.id.rv_layout).layoutManager = LinearLayoutManager(mActivity)
			requireView().findViewById<RecyclerView>(R.id.rv_layout).adapter = mAdapter
			uiStatusManger.setCallBack(EmptyCallback::class.java, Transport { _, contentView ->
				val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)
				tvMessage.text = getString(R.string.empty_task)
			})
		}
		
		override fun onResume() {
			super.onResume()
			// For example, with 0 items, or after returning from a deal page, the list reloads;
			// otherwise nothing is requested.
			if (mAdapter.data.size == 0 || needRefresh) {
					refreshData()
			}
			// Cleared on every resume, so one deal page causes at most one reload when the user
			// returns.
			needRefresh = false
		}
		/**
		 * 通知刷新当前列表
		 */
		override fun refreshData() {
			mViewModel.getTaskList(true)
		}
		override fun initData() {
		}
}
