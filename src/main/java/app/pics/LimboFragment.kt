package app.pics

import androidx.fragment.app.Fragment

/**
 * Empty screen that LaunchRouter parks the preview in while the app has no focus. It leaves
 * FragmentNavigator.currentScreen alone, since regaining focus swaps that screen back in.
 */
class LimboFragment : Fragment()
