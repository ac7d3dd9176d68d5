// Stands in for Groupie's viewbinding GroupieViewHolder (artifact groupie-viewbinding, not served
// by Maven Central): a row holder that keeps the row's ViewBinding.
package com.xwray.groupie.viewbinding

import androidx.viewbinding.ViewBinding

class GroupieViewHolder<T : ViewBinding>(val binding: T) : com.xwray.groupie.GroupieViewHolder(binding.root)
