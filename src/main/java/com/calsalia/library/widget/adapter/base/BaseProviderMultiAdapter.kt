/*
 * Multi-type adapter that routes each view type to a registered provider. The subclass's
 * getItemType picks a type per position, and the provider registered for that type creates the
 * holder and binds the item. Providers must be added before holders are created; a type with no
 * provider throws IllegalStateException.
 */
package com.calsalia.library.widget.adapter.base

import android.util.SparseArray
import android.view.ViewGroup
import com.calsalia.library.widget.adapter.base.provider.BaseItemProvider
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 多类型列表适配器：每种类型由一个BaseItemProvider负责
 */
abstract class BaseProviderMultiAdapter @JvmOverloads constructor(data: MutableList<Any>? = null) :
    BaseQuickAdapter<Any, BaseViewHolder>(0, data) {

    private val providers = SparseArray<BaseItemProvider<Any>>()

    /**
     * 返回position处数据的类型，需与某个provider的itemViewType一致
     */
    protected abstract fun getItemType(data: MutableList<*>, position: Int): Int

    @Suppress("UNCHECKED_CAST")
    open fun addItemProvider(provider: BaseItemProvider<*>) {
        val p = provider as BaseItemProvider<Any>
        // Providers are keyed by itemViewType, so a second provider with the same type replaces
        // the first.
        providers.put(p.itemViewType, p)
    }

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    private fun provider(viewType: Int): BaseItemProvider<Any> =
        providers.get(viewType) ?: throw IllegalStateException("no ItemProvider for viewType $viewType")

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val provider = provider(viewType)
        // Sets the provider's context before it inflates views, so it is ready whenever convert
        // runs.
        provider.context = parent.context
        return provider.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Any) {
        provider(holder.itemViewType).convert(holder, item)
    }
}
