/*
 * Builds a FragmentViewBindingDelegate from this fragment and a factory that turns a View into
 * binding T.
 */
package app.fire.support

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.drasania.fire.utilities.FragmentViewBindingDelegate

fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentViewBindingDelegate(this, viewBindingFactory)
