/*
 * Switches the screen fragment shown in fragment_container_view, using screen strings as both the
 * fragment tags and the keys for which class to create. The swap methods reuse a fragment already
 * added under a tag and either hide or detach the previous screen. showFragment and
 * commitFragmentNow instead replace the container's content with a new instance. An
 * IllegalStateException from a transaction, such as a commit after the activity saved its state,
 * is only logged, so that switch is skipped.
 */
package app.fire.support

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.pics.ConsentScreenFragment
import app.pics.LimboFragment
import app.pics.MainFragment
import app.pics.NoInternetFragment
import app.pics.PicsScreenFragment
import app.pics.SplashFragment
import app.pics.WaitScreenFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.activities.ShowPreviewFragment

/**
 * Singleton that switches the screen fragments inside the activity's fragment container.
 */
class FragmentNavigator private constructor(context: Context) : ContextWrapper(context) {
    /**
     * getInstance keeps the first Context passed, and later calls get the same navigator whatever
     * their argument.
     */
    companion object : SingletonHolder<FragmentNavigator, Context>(::FragmentNavigator) {
        var initialized = false
        /**
         * Starts at the splash tag; the methods here take both screens as arguments and don't
         * update it.
         */
        var currentScreen = "splashScreen"
    }

    // a new fragment for the screen tag, unknown tags fall back to the pics screen
    private fun createFragment(screen: String): Fragment =
        when (screen) {
            "noInternetFrag" -> NoInternetFragment()
            "splashScreen" -> SplashFragment()
            "picsScreenFrag" -> PicsScreenFragment()
            "consentScreen" -> ConsentScreenFragment()
            "mainScreenFrag" -> MainFragment()
            "showPreviewFrag" -> ShowPreviewFragment()
            "waitScreenFrag" -> WaitScreenFragment()
            "limboFrag" -> LimboFragment()
            else -> PicsScreenFragment()
        }

    /**
     * Hiding keeps the old fragment and its view alive, so switching back shows the same instance
     * with its state intact; for example, main to preview and back reuses the first MainFragment.
     */
    fun swapFragmentHidden(activity: FragmentActivity, screen: String, oldScreen: String) {
        try {
            // Lookup succeeds only if an earlier call added a fragment under exactly the same
            // screen string.
            val fragment = activity.supportFragmentManager.findFragmentByTag(screen)
            val oldFragment = activity.supportFragmentManager.findFragmentByTag(oldScreen)
            // add the screen on first use, otherwise show the existing one
            if (fragment == null) {
                activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, createFragment(screen), screen)
                    // there is a chance that we do not have an fragment yet, on first time!
                    .also { if (oldFragment != null) it.hide(oldFragment) }
                    .commit()
            } else {
                // A fragment left detached by swapFragmentDetached must be attached again before
                // show, because show alone does not rebuild a destroyed view.
                activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .also { if (fragment.isDetached) it.attach(fragment) }
                    .show(fragment)
                    // there is a chance that we do not have an fragment yet, on first time!
                    .also { if (oldFragment != null) it.hide(oldFragment) }
                    .commit()
            }
        } catch(e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Detach destroys the old fragment's view but keeps the instance in the manager under its tag,
     * so a later swap back attaches it and rebuilds the view.
     */
    fun swapFragmentDetached(activity: FragmentActivity, screen: String, oldScreen: String) {
        try {
            val fragment = activity.supportFragmentManager.findFragmentByTag(screen)
            val oldFragment = activity.supportFragmentManager.findFragmentByTag(oldScreen)
            // add the screen on first use, otherwise show the existing one
            if (fragment == null) {
                activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, createFragment(screen), screen)
                    // there is a chance that we do not have an fragment yet, on first time!
                    .also { if (oldFragment != null) it.detach(oldFragment) }
                    .commit()
            } else {
                activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                    .also { if (fragment.isDetached) it.attach(fragment) }
                    .show(fragment)
                    // there is a chance that we do not have an fragment yet, on first time!
                    .also { if (oldFragment != null) it.detach(oldFragment) }
                    .commit()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * replace removes the fragments currently added to the container and adds a fresh instance, so
     * state kept by earlier swaps is lost; commit applies it asynchronously.
     */
    fun showFragment(activity: FragmentActivity, screen: String) {
        try {
            activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, createFragment(screen), screen)
                .commit()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * commitNow runs the transaction synchronously, so the new fragment is in place when this call
     * returns.
     */
    fun commitFragmentNow(activity: FragmentActivity, screen: String) {
        try {
            activity.supportFragmentManager.beginTransaction().setReorderingAllowed(true)
                .replace(R.id.fragment_container_view, createFragment(screen), screen)
                .commitNow()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
