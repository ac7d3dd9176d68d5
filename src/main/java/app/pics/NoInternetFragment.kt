/*
 * Shows the no-internet screen. On attach it logs an open-screen event and records its tag as the
 * current screen. Its retry button asks the navigator for a detached swap with the wait screen
 * once the press ripple ends. The binding comes from the viewBinding delegate using
 * NoInternetBinder.
 */
package app.pics

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.fire.support.FragmentNavigator
import app.fire.support.viewBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.drasania.fire.R
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.FragmentNoInternetBinding
import androidx.transition.TransitionInflater
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

class NoInternetFragment : Fragment(R.layout.fragment_no_internet)
{
	private val binding : FragmentNoInternetBinding by viewBinding(NoInternetBinder)
	private var analytics     : FirebaseAnalytics? = null
	/**
	 * Set in onAttach; the retry handler reads it, so that handler must not run before attach.
	 */
	private lateinit var hostActivity    : FragmentActivity

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
        hostActivity = requireActivity()
        analytics = Firebase.analytics
        analytics?.logEvent("myOpenScreen") {
			param("myScreenName", "noInternetFragment")
		}

        // tag!! throws if the fragment has no tag.
        FragmentNavigator.currentScreen = tag!!
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
	}

	override fun onHiddenChanged( hidden: Boolean )
	{
		super.onHiddenChanged( hidden )
        if( !hidden ) FragmentNavigator.currentScreen = tag!!
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// A failed retry attaches this detached screen again, which recreates only its view.
		FragmentNavigator.currentScreen = tag!!

		binding.retryButton.setListener(object : SimpleTextButton.ClickListener  {
	        override fun onClick() {
	            // A press while the ripple runs is ignored, so a quick double tap produces one
	            // retry.
	            if( !binding.retryButton.isRippleRunning )
		            binding.retryButton.startRipple()
	        }

	        override fun onRippleEnd() {
	            analytics?.logEvent("myButtonPress") {
					param("myScreenName", "noInternetFragment")
					param("myButtonName", "retry")
				}

	            // Logs first, then swaps using the wait screen tag and this screen's tag.
	            FragmentNavigator.getInstance(hostActivity.applicationContext).swapFragmentDetached(hostActivity, "waitScreenFrag", "noInternetFrag")
	        }
	    })
	}
}
