/*
 * RecyclerView adapter over a mutable list. Each holder inflates the one layout unless a subclass
 * overrides onCreateDefViewHolder, and subclasses bind items in convert. Click listeners are
 * attached once per holder at creation time, and each list helper changes data before sending the
 * matching notify call. context works only after the adapter is attached to a RecyclerView.
 */
package com.calsalia.library.widget.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.calsalia.library.widget.adapter.base.listener.OnItemChildClickListener
import com.calsalia.library.widget.adapter.base.listener.OnItemClickListener
import com.calsalia.library.widget.adapter.base.viewholder.BaseViewHolder

/**
 * 单布局列表适配器：子类实现convert绑定数据
 */
abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    /**
     * The setter is internal to the module; a null constructor argument starts an empty ArrayList.
     */
    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    private var recyclerView: RecyclerView? = null

    val context: Context
        get() = recyclerView?.context ?: throw IllegalStateException("adapter is not attached to a RecyclerView")

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null
    /**
     * An insertion-ordered set, so adding the same id twice still binds one listener per view.
     */
    private val childClickViewIds = LinkedHashSet<Int>()

    protected abstract fun convert(holder: VH, item: T)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getDefItemViewType(position)

    protected open fun getDefItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = onCreateDefViewHolder(parent, viewType)
        // The listeners read adapterPosition when clicked, so they stay correct after the holder
        // is rebound to another item.
        bindViewClickListener(holder)
        return holder
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as VH

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, data[position])
    }

    private fun bindViewClickListener(holder: VH) {
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            // NO_POSITION means the holder was removed or its position is pending, so the click is
            // dropped.
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, v, position)
        }
        for (id in childClickViewIds) {
            holder.getViewOrNull<View>(id)?.setOnClickListener { v ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemChildClickListener?.onItemChildClick(this, v, position)
            }
        }
    }

    /**
     * Ids are read only in bindViewClickListener, so only holders created after this call get
     * child listeners.
     */
    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    fun getItem(position: Int): T = data[position]

    /**
     * Returns -1 for a null item or an empty list; otherwise indexOf gives the first equal item's
     * index, or -1.
     */
    open fun getItemPosition(item: T?): Int = if (item != null && data.isNotEmpty()) data.indexOf(item) else -1

    /**
     * 替换全部数据
     */
    open fun setList(list: Collection<T>?) {
        // Passing data itself skips the clear, which would empty the source before addAll; null or
        // empty input leaves the list empty.
        if (list !== data) {
            data.clear()
            if (!list.isNullOrEmpty()) data.addAll(list)
        }
        notifyDataSetChanged()
    }

    open fun addData(newData: Collection<T>) {
        // With 5 items and 3 new ones, positions 5 to 7 are reported as inserted.
        val start = data.size
        data.addAll(newData)
        notifyItemRangeInserted(start, newData.size)
    }

    open fun addData(item: T) {
        data.add(item)
        notifyItemInserted(data.size - 1)
    }
}
