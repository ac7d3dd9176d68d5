// Stands in for Groupie's Group (com.xwray.groupie, not served by Maven Central): a run of adapter items.
package com.xwray.groupie

/**
 * This stub lacks Groupie's position and observer methods.
 */
interface Group {
    val itemCount: Int

    fun getItem(position: Int): Item<*>
}

/** The item at [position] of these groups laid end to end. */
internal fun List<Group>.itemAt(position: Int): Item<*> {
    var start = 0
    for (group in this) {
        if (position < start + group.itemCount) return group.getItem(position - start)
        start += group.itemCount
    }
    throw IndexOutOfBoundsException("Wanted item at $position but there are only $start items")
}
