package com.calsalia.library.baselib.core

/**
 * 获取全局上下文（函数形式）
 */
fun getAppContext(): BaseApplication = BaseApplication.getInstance()
