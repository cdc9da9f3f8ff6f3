/*
 * Reads the app version and package name from the given context, and the device brand, model and
 * OS release from Build.
 */
package com.calsalia.library.baselib.ext

import android.content.Context
import android.os.Build

/**
 * A null versionName comes back as an empty string.
 */
fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

fun getPackageNameName(context: Context): String = context.packageName

fun getPhoneBrand(): String = Build.BRAND

fun getPhoneModel(): String = Build.MODEL

fun getPhoneVersion(): String = Build.VERSION.RELEASE
