/*
 * Full-width header row: bind sets the root label's height to headerHeight and its text to
 * "Premium", and the whole span count is returned so it spans the row.
 */
package app.gallery.items

import android.view.View
import com.drasania.fire.R
import app.gallery.base.ItemAdapter
import ui.binding.PremiumHeaderBinding

class PremiumHeaderAdapter
constructor(private val headerHeight: Int) :
    ItemAdapter<PremiumHeaderBinding>() {

    override fun bindView(view: View): PremiumHeaderBinding {
        return PremiumHeaderBinding.bind(view)
    }

    override fun bind(binding: PremiumHeaderBinding, position: Int) {
        val label = binding.root
        label.layoutParams.height = headerHeight
        label.text = "Premium"
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_header_premium
    }

    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }
}
