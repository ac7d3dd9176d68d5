/*
 * Full-width grid row that inflates the empty-favorites layout and binds nothing, returning the
 * whole span count so it fills its row.
 */
package app.gallery.items

import android.view.View
import com.drasania.fire.R
import app.gallery.base.ItemAdapter
import ui.binding.EmptyFavoriteBinding

class EmptyFavoriteAdapter : ItemAdapter<EmptyFavoriteBinding>() {

    override fun bindView(view: View): EmptyFavoriteBinding {
        return EmptyFavoriteBinding.bind(view)
    }

    override fun bind(binding: EmptyFavoriteBinding, position: Int) {
    }

    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_favorite_empty
    }
}
