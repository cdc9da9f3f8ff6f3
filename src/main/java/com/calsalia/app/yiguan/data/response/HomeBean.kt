package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 首页
 */
@Parcelize
data class HomeBean(
    val appMenuDTOS: List<AppMenuDTOS>? = ArrayList(),
    val banners: List<BannerBean>? = ArrayList(),
    val findMoreDTO: FindMoreDTO?,
    val focusProjectDTO: FocusProjectDTO?,
    val projectBoardDTO: ProjectBoardDTO?,
    val rankDTO: RankDTO?,
    val workbenchDTO: WorkbenchDTO?,
    val yiguanPublicity: List<YiguanPublicity>? = ArrayList(),
    val zhipaiPublicity: List<ZhipaiPublicity>? = ArrayList(),
    val zhipaiPublicityMap: ZhipaiPublicityMap?
) : Parcelable
