/*
 * Translates the filter labels shown to the user into request codes, loads projects and business
 * types through UserRepository, and publishes results on LiveData. The sort map is filled in init.
 * Business types are mapped only after getBusinessTypeList succeeds, so until then
 * getBProjectsByCurrentUser sends -1 for any business label.
 */
package com.calsalia.app.yiguan.viewmodel

import androidx.lifecycle.MutableLiveData
import com.calsalia.app.yiguan.data.repository.UserRepository
import com.calsalia.app.yiguan.data.response.ProjectBean
import com.calsalia.app.yiguan.data.response.TypeBean
import com.calsalia.common.utils.Loge
import com.calsalia.library.baselib.base.BaseViewModel
import com.calsalia.library.baselib.ext.rxHttpRequest

class ProjectViewModel : BaseViewModel() {
    var projectData = MutableLiveData<List<ProjectBean>>()
    var deleteLiveData = MutableLiveData<Boolean>()


    var typeData = MutableLiveData<List<String>>()
    private var projectNatureMap: HashMap<String, String> = HashMap(4)
    private var sortTypeMap: HashMap<String, Int> = HashMap(4)
    /**
     * Filled by assembleTypeList from server type names; a name seen again overwrites its earlier
     * id.
     */
    private var businessTypeMap: HashMap<String, Int> = HashMap(8)

    companion object {
        const val SELF_BUILD = "SELF_BUILD"

        const val UNKNOWN = "" //    unknown
    }

    init {
        sortTypeMap["综合排序"] = 0
        sortTypeMap["开始时间"] = 1
        sortTypeMap["结束时间"] = 2
        projectNatureMap[""] = UNKNOWN
        projectNatureMap[SELF_BUILD] = SELF_BUILD
    }


    private fun assembleTypeList(data: List<TypeBean>): List<String> {
        val list = ArrayList<String>()
        // The heading label goes first and maps to -1, the same id a failed lookup yields.
        businessTypeMap["项目类型"] = -1
        list.add("项目类型")
        for (i in data.indices) {
            // Entries with a null name are skipped, so their ids never become selectable.
            data[i].name?.let {
                list.add(it);businessTypeMap.put(it, data[i].id)
            }
        }
        return list
    }

    fun deleteProject(projectId: Int) {
        rxHttpRequest(this) {
            onRequest = {
                deleteLiveData.value = UserRepository.deleteProject(projectId).await()
            }
            // Any request failure posts false, so observers treat an error like a refused delete.
            onError = {
                deleteLiveData.value = false
            }
        }
    }

    fun getBProjectsByCurrentUser(sortType: String, businessType: String, projectNature: String) {
        // An unknown label such as "" falls back to 0, the code of the first sort option.
        val mSortType = sortTypeMap[sortType] ?: 0
        val businessTypeId = businessTypeMap[businessType] ?: -1
        val mProjectNature = projectNatureMap[projectNature] ?: UNKNOWN
        rxHttpRequest(this) {
            onRequest = {
                val list =
                    UserRepository.getTabProjectList(mSortType, businessTypeId, mProjectNature)
                        .await()
                if (list.size == 0) {
                    // An empty result posts null, the same value the error path posts.
                    projectData.value = null
                } else {
                    projectData.value = list
                }
            }
            onError = {
                projectData.value = null
                Loge(TAG,it.message)
            }
        }
    }

    fun getBusinessTypeList() {
        rxHttpRequest(this) {
            onRequest = {
                val list = UserRepository.getTypeList().await()
                typeData.value = assembleTypeList(list)
            }
            // These fallback labels are not added to businessTypeMap, so choosing one resolves to
            // -1.
            onError = {
                typeData.value = mutableListOf("项目排序", "住宅", "商业", "写字楼", "地下室", "其他")
            }
        }
    }
    /**
     * Builds a new list on each access; its labels are the keys of sortTypeMap.
     */
    val sortTypeList get() = mutableListOf("综合排序", "开始时间", "结束时间")


}
