package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 *  description :发现更多关注项目实体接口
 */

@Parcelize
data class FocusProjectDTO(
     val focusProjectUrl: String? = "",
     val projectDetailDTOList: List<ProjectDetailDTO>? = arrayListOf()
) : Parcelable
