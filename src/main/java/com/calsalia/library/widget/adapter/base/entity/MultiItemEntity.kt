/*
 * Lets a list item report its own view type as an integer.
 */
package com.calsalia.library.widget.adapter.base.entity

/**
 * 多类型列表的数据项
 */
interface MultiItemEntity {
    fun getItemType(): Int
}
