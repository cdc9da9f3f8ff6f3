/*
 * Bundles a board's base info, URL and project list, each defaulting to an empty non-null value.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProjectBoardDTO(
    var dataBoardBaseInfoResp: DataBoardBaseInfoResp? = DataBoardBaseInfoResp(),
    var projectBoardUrl: String? = "",
    var projectInfos: MutableList<ProjectInfo>? = mutableListOf(),
) : Parcelable
