/*
 * Runs the main screen. It logs an analytics event on attach, inflates its layout into a binding,
 * and wires image buttons whose actions run only after the press ripple ends. The billing state is
 * read once when the view is created and again whenever a "billingStateChange" string arrives on
 * the event bus. Depending on the state, it either hides the ad-free button or asks the navigator
 * for a detached swap between the wait and main screen tags. The bus subscription and ad
 * attachment begin in onViewCreated and end in onDestroyView, which also clears the binding.
 */
package app.pics

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialogs.PremiumPopupController
import app.dialogs.RateAppDialog
import app.fire.support.BillingState
import app.fire.support.EventBus
import app.fire.support.FragmentNavigator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import ui.binding.ActivityMainBinding
import com.drasania.fire.utilities.AdManager
import androidx.transition.TransitionInflater
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Main screen. Displays buttons and processes clicks
 */
class MainFragment : Fragment(R.layout.activity_main)
{
	/**
	 * Set in onAttach; every log call goes through ?., so nothing is logged while it is null.
	 */
	private var analytics              : FirebaseAnalytics? = null
	/**
	 * Created in onViewCreated and disposed in onDestroyView, so each view gets its own
	 * subscription.
	 */
	private var subscription           : Disposable? = null
	private var hostActivity           : FragmentActivity? = null
	/**
	 * Non-null only from onCreateView to onDestroyView; hideAdFreeButton reads it with ?., so a
	 * call after the view is gone changes nothing.
	 */
	private var binding                : ActivityMainBinding? = null
	/**
	 * Shared by all buttons: set when a press starts a ripple and cleared after that ripple's
	 * callback, so presses on any button are ignored until then.
	 */
	private var actionInProgress       = false

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
        analytics = Firebase.analytics
	    analytics?.logEvent("myOpenScreen") {
		    param("myScreenName", "MainScreen")
		}
	    // tag!! throws if the fragment was added without a tag.
	    FragmentNavigator.currentScreen = tag!!
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
	}

	override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View
	{
	    return ActivityMainBinding.inflate(inflater, container, false).also { binding = it }.root
	}

	override fun onDestroyView()
	{
		subscription?.dispose()
		hostActivity?.let { AdManager.getInstance(it.applicationContext).releaseAds() }
		super.onDestroyView()
		binding = null
	}

	override fun onHiddenChanged( hidden: Boolean )
	{
		super.onHiddenChanged( hidden )
		if( !hidden ) FragmentNavigator.currentScreen = tag!!
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
        hostActivity = requireActivity()
        // Every String on the bus reaches onBillingStateChanged, which acts only on
        // "billingStateChange".
        subscription = EventBus.observe(String::class.java).subscribe{ onBillingStateChanged(it) }
        val b = binding!!

	    // ---
	    // set
	    // ---

	    setupButton(b.button) {
			hostActivity?.let { FragmentNavigator.getInstance(it.applicationContext).swapFragmentHidden(it, "waitScreenFrag", "mainScreenFrag") }

			analytics?.logEvent("myButtonPress") {
				param("myScreenName", "MainScreen")
				param("myButtonName", "set")
			}
		}

	    // ----
	    // Info
	    // ----

	    setupButton(b.infoMain) {
			hostActivity?.let { RateAppDialog().showRateDialog(it, NoOpInfoAction) }

			analytics?.logEvent("myButtonPress") {
				param("myScreenName", "MainScreen")
				param("myButtonName", "info")
			}
		}

        // Example: state 0 here wires the ad-free button; if the state is 3 at press time the
        // popup opens, otherwise the ripple plays with no action.
        when (BillingState.currentState())
        {
            1 -> hideAdFreeButton()
            2 -> hostActivity?.let {
                showMainScreen(it)
            }
            else -> setupButton(b.adFreeMain) {
                if( BillingState.currentState() == 3 ) {
                    PremiumPopupController().show(hostActivity, this)

	                analytics?.logEvent("myButtonPress") {
		                param("myScreenName", "MainScreen")
		                param("myButtonName", "adFree")
	                }
                }
            }
        }

	    hostActivity?.let { AdManager.getInstance(it.applicationContext).attachAds(it, binding, NoOpAdFreeAction) }
	}

	/**
	 * Sets up a button that runs the callback once its press animation has ended.
	 */

	private fun setupButton(button: ImageButtonView, callback: () -> Unit )
	{
		button.setListener(object : ImageButtonView.ClickListener
		{
			override fun onRippleEnd()
			{
				callback()
				// Cleared after the callback, so a press made while the callback runs is still
				// ignored.
				actionInProgress = false
			}

			override fun onClick()
			{
				if (!actionInProgress)
				{
					actionInProgress = true
					button.startRipple()
				}
			}
		})
	}

    private fun onBillingStateChanged(event: String ) {
        if( event == "billingStateChange" ) {
            when (BillingState.currentState()) {
                // The view check happens when the event arrives, so events after onDestroyView
                // change nothing; states other than 1 and 2 are ignored.
                1 -> if (view != null) hostActivity?.runOnUiThread { hideAdFreeButton() }
                2 -> if (view != null) hostActivity?.let { activity -> activity.runOnUiThread { showMainScreen(activity) } }
            }
        }
    }

    private fun hideAdFreeButton() {
        binding?.adFreeMain?.visibility = View.GONE
    }

    private fun showMainScreen(activity: FragmentActivity) {
        FragmentNavigator.getInstance(activity.applicationContext).swapFragmentDetached(activity, "waitScreenFrag", "mainScreenFrag")
    }
}
