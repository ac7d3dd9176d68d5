package app.pics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.fire.support.FragmentNavigator
import com.drasania.fire.R
import com.drasania.fire.activities.ConsentHelper

class SplashFragment : Fragment(R.layout.fragment_splashscreen)
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
        // Set in onCreate because this fragment has no onAttach override. Throws if it was added
        // without a tag.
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
		// The start goes on from here: to the consent screen when consent must be asked, otherwise
		// to the wait screen, which loads the catalogue.
		val activity = requireActivity()
		val navigator = FragmentNavigator.getInstance(activity.applicationContext)
		ConsentHelper(activity).requestConsent(
			show = { navigator.showFragment(activity, "consentScreen") },
			noShow = { navigator.showFragment(activity, "waitScreenFrag") }
		)
	}
}
