// Stands in for Groupie's GroupAdapter (com.xwray.groupie, not served by Maven Central): shows the
// items of its groups in a RecyclerView, one view type per item layout.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>() {

    private val groups = ArrayList<Group>()
    private var lastItemForViewType: Item<*>? = null

    var spanCount = 1

    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = getItem(position).getSpanSize(spanCount, position)
    }

    fun add(group: Group) {
        (group as? Section)?.onChanged = { notifyDataSetChanged() }
        groups.add(group)
        // Every change redraws the whole list here, unlike Groupie, which notifies only the
        // inserted or removed range.
        notifyDataSetChanged()
    }

    fun clear() {
        groups.forEach { (it as? Section)?.onChanged = null }
        groups.clear()
        notifyDataSetChanged()
    }

    /** Adapter position of the group's first item, or -1 when the group was not added. */
    fun getAdapterPosition(group: Group): Int {
        var start = 0
        for (g in groups) {
            if (g === group) return start
            start += g.itemCount
        }
        return -1
    }

    private fun getItem(position: Int): Item<*> = groups.itemAt(position)

    override fun getItemCount(): Int = groups.sumOf { it.itemCount }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        lastItemForViewType = item
        return item.getLayout()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = lastItemForViewType?.takeIf { it.getLayout() == viewType }
            ?: (0 until itemCount).map { getItem(it) }.first { it.getLayout() == viewType }
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return item.createViewHolder(itemView) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        getItem(position).bindHolder(holder, position)
    }
}
