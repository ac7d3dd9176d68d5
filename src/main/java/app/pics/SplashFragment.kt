package app.pics

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fire.support.FragmentNavigator
import com.drasania.fire.R

class SplashFragment : Fragment(R.layout.fragment_splashscreen)
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
        // Set in onCreate because this fragment has no onAttach override. Throws if it was added
        // without a tag.
        FragmentNavigator.setCurrentScreen(tag!!)
	}

	override fun onHiddenChanged( hidden: Boolean )
	{
		super.onHiddenChanged( hidden )
        if( !hidden ) FragmentNavigator.setCurrentScreen(tag!!)
	}
}
