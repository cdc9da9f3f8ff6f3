/*
 * Defines one view type of a multi-type list: its type number, its layout, how its holder is
 * created and how items are bound. The properties default to the get methods, so a subclass may
 * override either form; the JvmName annotations keep the property getters and the methods apart on
 * the JVM.
 */
package com.calsalia.library.widget.adapter.base.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 多类型列表中一种类型的布局与数据绑定。
 * 子类可重写属性 itemViewType/layoutId，也可重写方法 getItemViewType()/getLayoutId()
 */
abstract class BaseItemProvider<T> {

    /**
     * The adapter sets this when it creates a holder; reading it earlier throws.
     */
    lateinit var context: Context

    @Suppress("INAPPLICABLE_JVM_NAME")
    open val itemViewType: Int
        @JvmName("itemViewTypeValue") get() = getItemViewType()

    @Suppress("INAPPLICABLE_JVM_NAME")
    open val layoutId: Int
        @JvmName("layoutIdValue") get() = getLayoutId()

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("itemViewTypeRes")
    open fun getItemViewType(): Int = 0

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("layoutIdRes")
    open fun getLayoutId(): Int = 0

    abstract fun convert(helper: BaseViewHolder, item: T)

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
}
