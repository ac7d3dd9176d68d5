/*
 * Routes navigation for a FragmentActivity by the current screen name and handles its window focus
 * changes. Each route call first dismisses the newest tracked popup. Only when none is left does
 * it look at FragmentNavigator.currentScreen and then exit, show mainScreenFrag, post an event or
 * swap fragments. Exiting from mainScreenFrag, or from noInternetFrag and waitScreenFrag when
 * billing is available, may first show a rate-us or house-ad dialog chosen by AppSettings, and
 * that dialog's close callback carries on the exit. Losing focus parks the preview screen in
 * limboFrag, and regaining focus swaps a screen back out of limboFrag on the main looper.
 */
package app.fire.support

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.dialogs.AdDialog
import app.dialogs.RateUsDialog

class LaunchRouter(
    private val activity: FragmentActivity
) {

    /**
     * Looked up once from the application context and used only by route; onFocusChanged calls
     * getInstance again instead of using this field.
     */
    private val navigator =
        FragmentNavigator.getInstance(
            activity.applicationContext
        )

    /**
     * Each call does one step. Screen names not listed below fall through and do nothing.
     */
    fun route() {

        // Popups take priority: with two tracked, the first call dismisses the newer one, the
        // second call dismisses the other, and only the third call reaches the screen logic.
        if (AppState.popups.isNotEmpty()) {
            dismissPopups()
            return
        }

        when (FragmentNavigator.currentScreen) {

            "splashScreen" -> exitApp()

            "noInternetFrag",
            "waitScreenFrag" -> {
                // With billing available, leaving these screens exits the app, possibly after a
                // dialog; otherwise the user goes to mainScreenFrag.
                if (BillingState.isAvailable()) {
                    showDialogOrContinue(::exitApp)
                } else {
                    navigator.showFragment(
                        activity,
                        "mainScreenFrag"
                    )
                }
            }

            "consentScreen" -> exitApp()

            "limboFrag" ->
                navigator.showFragment(
                    activity,
                    "mainScreenFrag"
                )

            "mainScreenFrag" ->
                showDialogOrContinue(::exitApp)

            "picsScreenFrag" ->
                EventBus.post("myPicsScreenBack")

            "showPreviewFrag" ->
                navigator.swapFragmentDetached(
                    activity,
                    "picsScreenFrag",
                    "showPreviewFrag"
                )
        }
    }

    /**
     * A false value acts only when showPreviewFrag is current; a true value restores a screen out
     * of limboFrag once FragmentNavigator is initialized.
     */
    fun onFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            activity.runOnUiThread {
                // Losing focus on the preview screen parks it in limboFrag
                // and drops every tracked popup.
                if (
                    FragmentNavigator.currentScreen ==
                    "showPreviewFrag"
                ) {
                    AppState.ignoreOverlay(false)

                    // The second argument names the screen being left, matching route's
                    // showPreviewFrag case.
                    FragmentNavigator
                        .getInstance(
                            activity.applicationContext
                        )
                        .swapFragmentDetached(
                            activity,
                            "limboFrag",
                            "showPreviewFrag"
                        )

                    // This clears through AppStateCompanion, unlike dismissPopups, which dismisses
                    // and removes only the last entry of AppState.popups.
                    AppStateCompanion.clearPopups()
                }
            }
        } else {
            // Before initialization, nothing is posted and focus gain has no effect.
            if (FragmentNavigator.initialized) {
                // The swap runs on a later main-loop pass, so the activity state and the
                // initialized flag are checked again when it runs, not only when focus arrived.
                Handler(Looper.getMainLooper()).post {
                    if (
                        !activity.isDestroyed &&
                        !activity.isFinishing
                    ) {
                        if (
                            FragmentNavigator.initialized
                        ) {
                            // Until uptime passes AppState.deadline, picsScreenFrag is
                            // restored instead of currentScreen.
                            val screen =
                                if (
                                    SystemClock
                                        .uptimeMillis() >
                                    AppState
                                        .deadline
                                )
                                    // The comparison is strict, so picsScreenFrag is still chosen
                                    // when uptime equals the deadline; with a deadline of 5000, an
                                    // uptime of 5001 restores currentScreen.
                                    FragmentNavigator
                                        .currentScreen
                                else "picsScreenFrag"

                            // Swaps out of limboFrag, the screen the loss-of-focus branch parks
                            // the preview in.
                            FragmentNavigator
                                .getInstance(
                                    activity
                                        .applicationContext
                                )
                                .swapFragmentDetached(
                                    activity,
                                    screen,
                                    "limboFrag"
                                )
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only the newest popup per call; an empty list is left unchanged.
     */
    private fun dismissPopups() {
        val popup = AppState.popups.lastOrNull()
        if (popup != null) {
            popup.dismiss()
            // Removal comes after dismiss, so the entry stays tracked if dismiss throws.
            AppState.popups.removeLastOrNull()
        }
    }

    /**
     * onDone runs at most once: after the chosen dialog finishes, or at once when no ad is due,
     * and only while the activity is neither destroyed nor finishing.
     */
    private fun showDialogOrContinue(
        onDone: () -> Unit
    ) {
        val settings =
            AppSettings.getInstance(
                activity.applicationContext
            )
        val mode =
            settings.computeAdMode()

        // Branches compare mode to the settings values by equality, in order; a mode that matches
        // none of them shows nothing and never calls onDone.
        when (mode) {
            settings.adModeRateUs -> {
                // rated does nothing; only totalFinish leads on to onDone.
                RateUsDialog().show(
                    activity,
                    rated = {},
                    totalFinish = {
                        if (
                            !activity.isDestroyed &&
                            !activity.isFinishing
                        ) {
                            onDone()
                        }
                    }
                )
            }

            settings.adModeHouseAd -> {
                AdDialog().showAdDialog(
                    activity
                ) {
                    if (
                        !activity.isDestroyed &&
                        !activity.isFinishing
                    ) {
                        onDone()
                    }
                }
            }

            settings.adModeNone -> {
                if (
                    !activity.isDestroyed &&
                    !activity.isFinishing
                ) {
                    onDone()
                }
            }
        }
    }

    /**
     * currentScreen is set to splashScreen before finish, on the UI thread, so any later route
     * call takes the splashScreen branch and exits again.
     */
    private fun exitApp() {
        activity.runOnUiThread {
            FragmentNavigator
                .currentScreen =
                "splashScreen"
            activity.finish()
        }
    }
}
