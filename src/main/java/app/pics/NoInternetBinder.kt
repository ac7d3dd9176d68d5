/*
 * Turns a fragment's root view into its no-internet screen binding.
 */
package app.pics

import android.view.View
import ui.binding.FragmentNoInternetBinding

internal object NoInternetBinder : (View) -> FragmentNoInternetBinding {
    override fun invoke(view: View) = FragmentNoInternetBinding.bind(view)
}
