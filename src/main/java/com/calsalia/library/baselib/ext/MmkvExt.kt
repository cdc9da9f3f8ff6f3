/*
 * Accessors for the default MMKV store and for a separate store with ID mmkv_save.
 */
package com.calsalia.library.baselib.ext

import com.tencent.mmkv.MMKV

/**
 * 默认存储，退出登录时会被清空
 */
val mmkv: MMKV
    @JvmName("mmkvDefault") get() = MMKV.defaultMMKV()

/**
 * 独立存储，退出登录后仍保留（如按手机号保存的设置）
 */
val mmkvSave: MMKV get() = MMKV.mmkvWithID("mmkv_save")

fun getMmkv(): MMKV = mmkv
