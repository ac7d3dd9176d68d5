// Stands in for Groupie's Group (com.xwray.groupie, not served by Maven Central): a run of adapter items.
package com.xwray.groupie

interface Group {
    val itemCount: Int

    fun getItem(position: Int): Item<*>
}
