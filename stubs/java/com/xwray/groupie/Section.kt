// Stands in for Groupie's Section (com.xwray.groupie, not served by Maven Central): a group of
// nested groups whose items follow each other.
package com.xwray.groupie

/**
 * This stub has no header, footer or diffing update, unlike Groupie's Section.
 */
class Section() : Group {

    private val children = ArrayList<Group>()

    internal var onChanged: (() -> Unit)? = null

    constructor(groups: Collection<Group>) : this() {
        groups.forEach { add(it) }
    }

    override val itemCount: Int
        get() = children.sumOf { it.itemCount }

    override fun getItem(position: Int): Item<*> = children.itemAt(position)

    fun add(group: Group) {
        (group as? Section)?.onChanged = { onChanged?.invoke() }
        children.add(group)
        onChanged?.invoke()
    }

    fun clear() {
        children.clear()
        onChanged?.invoke()
    }
}
