// Stands in for Groupie's GroupieViewHolder (com.xwray.groupie, not served by Maven Central).
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * This holder keeps no item or click listeners, unlike Groupie's.
 */
open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
