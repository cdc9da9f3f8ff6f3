/*
 * Carries dashboard counts and rates as an immutable parcelable value.
 */
package com.calsalia.app.yiguan.data.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to zero; only estimateLabor may also be null.
 */
@Parcelize
data class DataBoardBaseInfoResp(
    val attendancePeopleNumToday: Int = 0,
    val avgProgressAchievedRate: Int = 0,
    val estimateLabor: Int? = 0,
    val inProgressProjectCnt: Int = 0,
    val riskProjectCnt: Int = 0
) : Parcelable
