/*
 * Adapts Groupie's BindableItem to two abstract hooks: getLayout reports getLayoutRes, and
 * initializeViewBinding delegates to bindView. Subclasses supply only a layout id and a bind call.
 */
package app.gallery.base

import android.view.View
import androidx.viewbinding.ViewBinding
import com.xwray.groupie.viewbinding.BindableItem

/**
 * Grid item bound through a ViewBinding: bindView makes the binding for an inflated getLayoutRes
 * view.
 */
abstract class ItemAdapter<T : ViewBinding> : BindableItem<T>() {

    abstract fun bindView(view: View): T

    abstract fun getLayoutRes(): Int

    override fun initializeViewBinding(view: View): T = bindView(view)

    override fun getLayout(): Int = getLayoutRes()
}
