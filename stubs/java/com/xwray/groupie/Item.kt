// Stands in for Groupie's Item (com.xwray.groupie, not served by Maven Central): one adapter row,
// whose layout resource is also its view type.
package com.xwray.groupie

import android.view.View

/**
 * This stub has no ids, click handling or notifyChanged, unlike Groupie's Item.
 */
abstract class Item<VH : GroupieViewHolder> : Group {

    override val itemCount: Int
        get() = 1

    override fun getItem(position: Int): Item<*> = this

    abstract fun getLayout(): Int

    open fun getSpanSize(spanCount: Int, position: Int): Int = spanCount

    abstract fun createViewHolder(itemView: View): VH

    abstract fun bind(viewHolder: VH, position: Int)

    @Suppress("UNCHECKED_CAST")
    internal fun bindHolder(holder: GroupieViewHolder, position: Int) = bind(holder as VH, position)
}
