/*
 * Attach a LinearLayoutManager and an adapter to a RecyclerView and return it for chaining.
 */
package com.calsalia.library.baselib.ext

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.initVertical(adapter: RecyclerView.Adapter<*>): RecyclerView {
    layoutManager = LinearLayoutManager(context)
    this.adapter = adapter
    return this
}

fun initHorizontal(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>): RecyclerView {
    // Uses a horizontal orientation that is not reversed.
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    recyclerView.adapter = adapter
    return recyclerView
}
