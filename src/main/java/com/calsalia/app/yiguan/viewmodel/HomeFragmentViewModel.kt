/*
 * Builds the home screen's section list from a HomeBean and publishes it through homeList. Which
 * sections appear depends on the role code rodeCode and on which parts of the bean hold data.
 * getHomeData first shows a copy cached in mmkv, then requests fresh data, caches it and rebuilds
 * the list. dataList is a SparseArray keyed by section type, so the numeric type constants also
 * set the display order.
 */
package com.calsalia.app.yiguan.viewmodel

import android.util.SparseArray

import androidx.core.util.forEach
import androidx.lifecycle.MutableLiveData

import com.calsalia.app.maia.base.util.GsonUtils
import com.calsalia.app.maia.core.util.CollectionUtils
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.AppMenuDTOS
import com.calsalia.app.yiguan.data.response.BannerBean
import com.calsalia.app.yiguan.data.response.FindMoreDTO
import com.calsalia.app.yiguan.data.response.HomeBean
import com.calsalia.app.yiguan.data.response.ProjectBoardDTO
import com.calsalia.app.yiguan.data.response.ProjectDetailDTO
import com.calsalia.app.yiguan.data.response.RankDTO
import com.calsalia.app.yiguan.data.response.WorkbenchDTO
import com.calsalia.app.yiguan.data.response.YiguanPublicity
import com.calsalia.app.yiguan.data.response.ZhipaiPublicity
import com.calsalia.app.yiguan.data.response.ZhipaiPublicityMap
import com.calsalia.app.yiguan.utils.rodeCode
import com.calsalia.common.utils.logE
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.mmkv
import com.calsalia.library.baselib.ext.rxHttpRequest

/**
 * Shared by the home fragment; assemblyHomeData may run twice per load, once from the cache and
 * once from the network.
 */
class HomeFragmentViewModel : BaseViewModel() {
    /**
     * Section type ids; SparseArray iterates keys in ascending order, so a smaller id appears
     * higher on the screen.
     */
    companion object {
        const val TYPE_HEAD_BTN = 1
        const val TYPE_WORK_PLATFORM = 2
        const val TYPE_PROJECT_BOARD = 3
        const val TYPE_BANNER_LIST = 4
        const val TYPE_STARED_PROJECT = 5
        const val TYPE_VISIT_HEAD = 6
        const val TYPE_TIME_SPACE = 7
        const val TYPE_COMPANY_AUTH = 8
        const val TYPE_VISIT_AUCTION = 9
        const val TYPE_RANK_LIST = 10
        const val TYPE_FIND_MORE = 11
        const val TYPE_HOME_BOTTOM = 12
    }

    /**
     * One screen section; only the fields that belong to its itemType are filled, and the rest
     * keep their empty defaults.
     */
    class HomeItemViewModel : BaseViewModel(), Comparable<HomeItemViewModel> {
        var itemType: Int = 0
        var staredProjectNew: String? = null
        var btnList: List<AppMenuDTOS>? = ArrayList()
        var workPlatForm: WorkbenchDTO? = WorkbenchDTO()
        var bannerList: List<BannerBean>? = ArrayList()
        var projectBoardList: ProjectBoardDTO? = ProjectBoardDTO()
        var staredProjectList: List<ProjectDetailDTO>? = ArrayList()
        var timeSpaceList: List<YiguanPublicity>? = ArrayList()
        var auctionMap: ZhipaiPublicityMap? = ZhipaiPublicityMap()
        var auctionBanner: List<ZhipaiPublicity>? = ArrayList()
        var rank: RankDTO? = RankDTO()
        var findMore: FindMoreDTO? = FindMoreDTO()

        /**
         * Orders sections by type id, e.g. a type 3 board sorts before a type 10 rank list.
         */
        override fun compareTo(other: HomeItemViewModel): Int {
            return itemType.compareTo(other.itemType)
        }

    }

    /**
     * Holds at most one item per section type, because put with an existing key replaces the item.
     */
    private val dataList = SparseArray<HomeItemViewModel>()
    /**
     * Receives the ordered sections, or null when loading fails with no cache to fall back on.
     */
    var homeList = MutableLiveData<List<HomeItemViewModel>>()

    /**
     * A null bean returns early and leaves the last published list in place.
     */
    fun assemblyHomeData(homeBean: HomeBean?) {
        if (homeBean == null) {
            return
        }
        // Clearing first drops sections from the previous build that the current bean or role no
        // longer supports.
        dataList.clear()

        // Visitors get only the publicity header, company auth and auction sections, followed by
        // the shared find-more and bottom sections.
        if ("VISITOR" == rodeCode) {
            val staredItem = getItemViewModelByType(TYPE_VISIT_HEAD)
            staredItem.timeSpaceList = homeBean.yiguanPublicity
            dataList.put(TYPE_VISIT_HEAD, staredItem)

            val authItem = getItemViewModelByType(TYPE_COMPANY_AUTH)
            dataList.put(TYPE_COMPANY_AUTH, authItem)

            val spaceItem = getItemViewModelByType(TYPE_VISIT_AUCTION)
            spaceItem.auctionBanner = homeBean.zhipaiPublicity
            spaceItem.auctionMap = homeBean.zhipaiPublicityMap
            dataList.put(TYPE_VISIT_AUCTION, spaceItem)
        } else {
            // Any role code containing "BW" gets the menu buttons, the time-space publicity and
            // the auction section, with no workbench.
            if (rodeCode.contains("BW")) {
                val btnItem = getItemViewModelByType(TYPE_HEAD_BTN)
                btnItem.btnList = homeBean.appMenuDTOS
                dataList.put(TYPE_HEAD_BTN, btnItem)

                val timeSpaceItem = getItemViewModelByType(TYPE_TIME_SPACE)
                timeSpaceItem.timeSpaceList = homeBean.yiguanPublicity
                dataList.put(TYPE_TIME_SPACE, timeSpaceItem)

                val spaceItem = getItemViewModelByType(TYPE_VISIT_AUCTION)
                spaceItem.auctionBanner = homeBean.zhipaiPublicity
                spaceItem.auctionMap = homeBean.zhipaiPublicityMap
                dataList.put(TYPE_VISIT_AUCTION, spaceItem)
            } else {
                // All other roles get the menu buttons and workbench, plus optional board, banner,
                // starred and rank sections.
                val btnItem = getItemViewModelByType(TYPE_HEAD_BTN)
                btnItem.btnList = homeBean.appMenuDTOS
                dataList.put(TYPE_HEAD_BTN, btnItem)

                val workPlatItem = getItemViewModelByType(TYPE_WORK_PLATFORM)
                workPlatItem.workPlatForm = homeBean.workbenchDTO
                dataList.put(TYPE_WORK_PLATFORM, workPlatItem)

                // The project board is shown only when the role is exactly "BM3" and the bean
                // carries a board.
                if ("BM3" == rodeCode && homeBean.projectBoardDTO != null) {
                    val projectBoardItem = getItemViewModelByType(TYPE_PROJECT_BOARD)
                    projectBoardItem.projectBoardList = homeBean.projectBoardDTO
                    dataList.put(TYPE_PROJECT_BOARD, projectBoardItem)
                } else {
                    dataList.remove(TYPE_PROJECT_BOARD)
                }

                // A null banner list counts as size 0, so the section is dropped unless there is
                // at least one banner.
                if ((homeBean.banners?.size ?: 0) < 1) {
                    dataList.remove(TYPE_BANNER_LIST)
                } else {
                    val bannerItem = getItemViewModelByType(TYPE_BANNER_LIST)
                    bannerItem.bannerList = homeBean.banners
                    dataList.put(TYPE_BANNER_LIST, bannerItem)
                }

                // "BM3" always gets the starred section, even with an empty list. Other roles need
                // at least one project; e.g. role "BM1" with a null focusProjectDTO gives size 0,
                // so the section is removed.
                if ("BM3" != rodeCode && (homeBean.focusProjectDTO?.projectDetailDTOList?.size
                        ?: 0) <= 0
                ) {
                    dataList.remove(TYPE_STARED_PROJECT)
                } else {
                    val staredItem = getItemViewModelByType(TYPE_STARED_PROJECT)
                    staredItem.staredProjectNew = homeBean.focusProjectDTO?.focusProjectUrl
                    staredItem.staredProjectList = homeBean.focusProjectDTO?.projectDetailDTOList
                    dataList.put(TYPE_STARED_PROJECT, staredItem)

                }
                val rankItem = getItemViewModelByType(TYPE_RANK_LIST)
                if (homeBean.rankDTO == null) {
                    dataList.remove(TYPE_RANK_LIST)
                } else {
                    // Both rank lists need at least three entries. For example, 3 workTime entries
                    // with 2 attendanceRate entries hides the rank section.
                    if (!CollectionUtils.isEmpty(homeBean.rankDTO?.workTime) &&
                        (homeBean.rankDTO?.workTime?.size ?: 0) >= 3 &&
                        (homeBean.rankDTO?.attendanceRate?.size ?: 0) >= 3
                    ) {
                        rankItem.rank = homeBean.rankDTO
                        dataList.put(TYPE_RANK_LIST, rankItem)
                    } else {
                        dataList.remove(TYPE_RANK_LIST)
                    }
                }
            }
        }

        // The find-more section applies to every role, whenever the bean has one.
        val findMoreItem = getItemViewModelByType(TYPE_FIND_MORE)
        if (homeBean.findMoreDTO == null) {
            dataList.remove(TYPE_FIND_MORE)
        } else {
            findMoreItem.findMore = homeBean.findMoreDTO
            dataList.put(TYPE_FIND_MORE, findMoreItem)
        }

        // The bottom section is always added, so a non-null bean never yields an empty list.
        val homeBottom = getItemViewModelByType(TYPE_HOME_BOTTOM)
        dataList.put(TYPE_HOME_BOTTOM, homeBottom)
        val data = ArrayList<HomeItemViewModel>()
        // Copies items in ascending key order; for a visitor with find-more data the types come
        // out as 6, 8, 9, 11, 12.
        dataList.forEach { _, value ->
            data.add(value)
        }
        // Assigning value uses LiveData setValue, which must be called on the main thread.
        homeList.value = data
    }

    /**
     * Returns the stored item for the type, or a new one tagged with that type; it does not add
     * the new item to dataList.
     */
    private fun getItemViewModelByType(type: Int): HomeItemViewModel {
        return if (dataList.indexOfKey(type) >= 0) {
            dataList.get(type)
        } else {
            val itemViewModel = HomeItemViewModel()
            itemViewModel.itemType = type
            itemViewModel
        }
    }

    /**
     * Cache first, then network; each successful response overwrites the cache before the list is
     * rebuilt.
     */
    fun getHomeData() {
        // Reads the copy saved under the same key that onRequest writes below.
        val homeCacheBean = GsonUtils.fromJson(mmkv.decodeString("home_fragment_info_cache"), HomeBean::class.java)
        // The cache is shown only when nothing is displayed yet, so a refresh does not replace
        // visible data with older data.
        if (CollectionUtils.isEmpty(homeList.value) && homeCacheBean != null) {
            assemblyHomeData(homeCacheBean)
        }
        rxHttpRequest {
            onRequest = {
                var bean: HomeBean? = homeCacheBean
                if (homeCacheBean == null) {
                    // With no cache, a failed request is not caught here and goes on to onError.
                    bean = UserRepository.getHomeData().await()
                } else {
                    // with a cached copy, a failed request falls back to the cache
                    try {
                        bean = UserRepository.getHomeData().await()
                    } catch (t: Throwable) {
                        t.message.logE()
                    }
                }
                mmkv.encode("home_fragment_info_cache", GsonUtils.toJson<Any>(bean))

                assemblyHomeData(bean)
            }
            // With a cache, the cached sections stay on screen and the error is only logged.
            onError = {
                if (homeCacheBean == null) {
                    // Publishing null lets observers tell that there is no data at all.
                    homeList.value = null
                }
                it.message.logE()
            }
        }
    }
}
