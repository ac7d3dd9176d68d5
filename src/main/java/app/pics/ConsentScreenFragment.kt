/*
 * Shows two consent buttons, each wired to a ChoiceListener that holds its personalize value and
 * ConsentStatus. A tap only starts that button's ripple; the choice is stored and the app moves on
 * when the ripple ends, so the animation plays fully before the screen changes. The screen records
 * its tag as FragmentNavigator.currentScreen on attach and whenever it is shown again.
 */
package app.pics

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.fire.support.AppSettings
import app.fire.support.FragmentNavigator
import app.fire.support.viewBinding
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.drasania.fire.R
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.ConsentBinding

/**
 * Asks for ad consent at start. The choice is stored as ConsentDialog stores it, then the start
 * goes on to the wait screen.
 */
class ConsentScreenFragment : Fragment(R.layout.fragment_consent)
{
	private val binding : ConsentBinding by viewBinding(ConsentBinding::bind)

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// tag!! throws NullPointerException for a fragment added without a tag.
		FragmentNavigator.currentScreen = tag!!
	}

	override fun onHiddenChanged( hidden: Boolean )
	{
		super.onHiddenChanged( hidden )
		if( !hidden ) FragmentNavigator.currentScreen = tag!!
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// personalizedConsent and nonPersonalizedConsent are the values written to personalizePref
		// when the matching ripple ends.
		val settings = AppSettings.getInstance(requireContext().applicationContext)
		binding.yesConsent.setListener(ChoiceListener(binding.yesConsent, settings.personalizedConsent, ConsentStatus.PERSONALIZED))
		binding.noConsent.setListener(ChoiceListener(binding.noConsent, settings.nonPersonalizedConsent, ConsentStatus.NON_PERSONALIZED))
	}

	private inner class ChoiceListener(
		private val button: SimpleTextButton,
		private val personalize: Int,
		private val status: ConsentStatus
	) : SimpleTextButton.ClickListener {
		override fun onClick() {
			// A tap is ignored while either choice ripple runs, so only one choice is stored.
			if (!binding.yesConsent.isRippleRunning && !binding.noConsent.isRippleRunning)
				button.startRipple()
		}

		override fun onRippleEnd() {
			val activity = requireActivity()
			// Both stores are written before showFragment, so the next screen starts with the
			// choice already in place.
			AppSettings.getInstance(activity.applicationContext).personalizePref.value = personalize
			ConsentInformation.getInstance(activity).consentStatus = status
			FragmentNavigator.getInstance(activity.applicationContext).showFragment(activity, "waitScreenFrag")
		}
	}
}
