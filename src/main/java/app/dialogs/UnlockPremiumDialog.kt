/*
 * Shows a centred, dimmed popup that unlocks premium content through a rewarded ad, or sends the
 * user to the ad-free offer. showDialog builds the view, adds the popup to the shared
 * AppState.popups list and keeps it as this dialog's own. Turning the rewarded switch on starts a
 * GlobalScope coroutine that checks for a loaded ad every 100 ms for up to 8.5 seconds. It then
 * either starts the ad on the UI thread or calls onNoAdAvailable. startRewardedAd records the
 * outcome in AppState.offset and the indexed "lockedW" setting, and dismissDialog closes the popup
 * only while it is still in the list, so showDialog must run first.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.drasania.fire.R
import com.drasania.fire.customs.GenericView
import com.drasania.fire.utilities.AdManager
import app.fire.support.AppSettings
import app.fire.support.BillingState
import app.fire.support.EventBus
import app.fire.support.AppState
import ui.binding.DialogBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows a popup that lets the user unlock premium content,
 * either by watching a rewarded ad or by going ad free.
 */
class UnlockPremiumDialog {

    /**
     * Set by showDialog; dismissDialog does nothing while this is null and uses it to reach the UI
     * thread.
     */
    private var activity: Activity? = null
    /**
     * Kept so that dismissDialog removes exactly this dialog's entry from the shared list, even if
     * other popups were added after it.
     */
    private var popupWindow: PopupWindow? = null
    fun showDialog(a: FragmentActivity, frag: Fragment, onNoAdAvailable: () -> Unit) {
        // Nothing is built or registered for an activity that is finishing or destroyed, so no
        // popup entry is left behind for it.
        if (a.isFinishing || a.isDestroyed) return
        activity = a
        val settings = AppSettings.getInstance(a.applicationContext)
        val analytics = Firebase.analytics
        val binding = DialogBinding.inflate(a.layoutInflater)
        // Popups live in a shared list; the entry added here is the last one and is kept as this
        // dialog's own, which dismissDialog closes and removes.
        AppState.popups.add(PopupWindow(binding.root, WRAP_CONTENT, WRAP_CONTENT, false))
        val pw = AppState.popups.lastOrNull()
        popupWindow = pw
        if (pw != null) {
            pw.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pw.animationStyle = R.style.popup_window_animation
            pw.isTouchable = true
            pw.isOutsideTouchable = false
            pw.update(0, 0, WRAP_CONTENT, WRAP_CONTENT)
            // If showing throws, the exception goes to Crashlytics and the entry just added is
            // removed again; dismissDialog then finds nothing to remove and does nothing.
            try {
                pw.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                dimPopupWindow(pw)
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                if (pw.isShowing) {
                    pw.dismiss()
                }
                AppState.popups.removeLastOrNull()
            }
        }
        // The ad-free link is offered only while BillingState reports premium as active; otherwise
        // its text is hidden entirely.
        if (BillingState.isPremiumActive()) {
            val spannableString = SpannableString(binding.adFreeText.text)
            // The span covers characters 0 up to but not including 10, so adFreeText must hold at
            // least 10 characters or setSpan throws.
            setClickSpan(
                spannableString,
                0,
                10
            ) {
                analytics.logEvent("myButtonPress") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myButtonName", "adFree")
                }
                // Dismissing first removes this popup from the list before PremiumPopupController
                // adds its own.
                dismissDialog()
                val premiumPopupController = PremiumPopupController()
                premiumPopupController.show(a, frag)
            }
            binding.adFreeText.setText(spannableString)
            // LinkMovementMethod is what passes taps on the text to the ClickableSpan; without it
            // the span is drawn but never receives clicks.
            binding.adFreeText.movementMethod = LinkMovementMethod.getInstance()
        } else {
            binding.adFreeText.visibility = View.GONE
        }
        binding.purchaseSwitch.setListener(object: GenericView.ClickListener {
            override fun onClick() {
                // Acts only when both switches are off at click time.
                if (!binding.purchaseSwitch.isStateOn && !binding.rewardedSwitch.isStateOn) binding.purchaseSwitch.setStateOff(true)
            }

            // Turning the purchase switch logs the press and closes the dialog; no purchase flow
            // starts here.
            override fun onStateChanged(checked: Boolean) {
                analytics.logEvent("myButtonPress") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myButtonName", "noRewardedVideo")
                }
                dismissDialog()
            }
        })
        val adManager = AdManager.getInstance(a.applicationContext)
        // Declared outside the listener so that the dismiss listener below can cancel a polling
        // coroutine that is still running when the popup closes.
        var job: Job? = null
        binding.rewardedSwitch.setListener(object: GenericView.ClickListener {
            override fun onClick() {
                if (!binding.purchaseSwitch.isStateOn && !binding.rewardedSwitch.isStateOn) binding.rewardedSwitch.setStateOn(false)
            }

            override fun onStateChanged(checked: Boolean) {
                // If the ad manager is already unlocked, the ad starts at once on this thread.
                // Otherwise a load is requested, unless one is already in progress, and polling
                // begins.
                if (!adManager.isUnlocked) {
                    if (!adManager.isLoadingAd) {
                        adManager.loadRewardedAd()
                    }
                    job = GlobalScope.launch {
                        // wait at most 8.5 seconds for the rewarded ad to load
                        val max_time = 8500 + SystemClock.uptimeMillis()
                        // The coroutine runs on GlobalScope's default dispatcher, off the main
                        // thread, so all view changes and the ad start are posted with
                        // runOnUiThread.
                        showLoadingState(a, binding)

                        while (!a.isFinishing && !a.isDestroyed) {

                            if (adManager.rewardedAd != null) {

                                a.runOnUiThread {
                                    startRewardedAd(
                                            binding,
                                            adManager,
                                            a,
                                            analytics,
                                            settings,
                                            this@UnlockPremiumDialog
                                    )
                                }
                                // the following delay() ends the cancelled coroutine
                                cancel()
                            } else if (SystemClock.uptimeMillis() > max_time) {
                                // On timeout, the caller's fallback runs before the popup closes,
                                // both on the UI thread.
                                a.runOnUiThread {
                                    onNoAdAvailable.invoke()
                                    dismissDialog()
                                }
                                cancel()
                            }
                            delay(100)

                        }

                        dismissDialog()

                    }
                } else {
                    startRewardedAd(binding, adManager, a, analytics, settings, this@UnlockPremiumDialog)
                }
            }
        })
        val popup = AppState.popups.lastOrNull()

        // Every way of closing the popup, including dismissDialog, cancels a coroutine that is
        // still polling. This stops it from later starting an ad or calling onNoAdAvailable for a
        // popup that is already gone.
        popup?.setOnDismissListener {

            job?.let {
                if(it.isActive) it.cancel()
            }
        }


    }

    /**
     * Called from listeners, ad callbacks and the polling coroutine. The work is posted to the UI
     * thread and is skipped once the activity is finishing or destroyed.
     */
    fun dismissDialog() {
        activity?.let {
            if(it.isDestroyed || it.isFinishing) return

            it.runOnUiThread {
                val pw = popupWindow
                // Once this popup is gone from the list (closed before, or by back), later calls
                // do nothing.
                if (pw != null && AppState.popups.remove(pw)) pw.dismiss()
            }
        }
    }

    /**
     * Dimming needs the window-level view that carries WindowManager.LayoutParams. From API 23 the
     * content view has one extra parent, and a background drawable adds another wrapper, so the
     * code climbs one or two levels.
     */
    private fun dimPopupWindow(pw: PopupWindow) {
        // walk up to the popup's root view, whose layout params control the dimming
        var container: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pw.contentView.parent as View
        } else {
            pw.contentView
        }
        if (pw.background != null) {
            container = container.parent as View
        }
        val wm = pw.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // dimAmount runs from 0 (no dimming) to 1 (fully black behind the popup), and it takes
        // effect only together with FLAG_DIM_BEHIND.
        p.dimAmount = 0.55f
        wm.updateViewLayout(container, p)
    }

    /**
     * Forwards span clicks to a lambda. updateDrawState keeps the default link styling and
     * replaces only the text colour.
     */
    private class ClickableCallbackSpan(private val mCallback: () -> Unit) :
        ClickableSpan() {
        override fun onClick(view: View) {
            mCallback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge is not pulled into the clickable
     * range.
     */
    private fun setClickSpan(spannableString: SpannableString, start: Int, end: Int, callback: () -> Unit) {
        spannableString.setSpan(
            ClickableCallbackSpan(callback),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Hides both switches and the action buttons while the ad loads, so they cannot be toggled
     * again during polling.
     */
    private fun showLoadingState(
        a: Activity,
        binding: DialogBinding
    ) {
        a.runOnUiThread {
            binding.rewardedSwitch.visibility = View.INVISIBLE
            binding.purchaseSwitch.visibility = View.INVISIBLE
            binding.actionButtons.visibility = View.INVISIBLE
            binding.loadingIndicator.visibility = View.VISIBLE
        }
    }

    /**
     * Changes views directly, so it is called either inside runOnUiThread or straight from the
     * switch listener on the UI thread.
     */
    private fun startRewardedAd(
        binding: DialogBinding,
        adManager: AdManager,
        a: Activity,
        analytics: FirebaseAnalytics,
        settings: AppSettings,
        dialog: UnlockPremiumDialog
    ) {
        binding.progressBar.visibility = View.INVISIBLE
        binding.loadingIndicator.visibility = View.GONE
        // The reward callback sets this flag, and the dismiss callback reads it to choose offset 1 (watched) or 2
        // (not watched).
        var watched = false
        // The callback is attached before show is called, so that the showing, failure and dismiss
        // events of this ad are all received.
        adManager.rewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {

                if (!watched) {
                    // AppState.offset records the outcome for other code to read: 2 when the ad
                    // closed without a reward, 1 when it was watched.
                    AppState.offset = 2
                } else {
                    settings.putIndexedBoolean("lockedW", AppState.counter, false)
                    EventBus.post("myCorrectlyAdWatched")
                    AppState.offset = 1
                }
                analytics.logEvent("myEvent") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myEventName", "Reward ad dismissed. Finished watching: $watched")
                }
                // A new ad is requested after every dismissal, so the next unlock can start
                // without waiting for a load.
                adManager.loadRewardedAd()
                dialog.dismissDialog()

                if(adManager.isLoggingEnabled) println("MSGG: Reward Closed")
            }

            // Called when ad fails to show.
            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                dialog.dismissDialog()
                analytics.logEvent("myEvent") {
                    param("myScreenName", "dialogUnlockPremium")
                    param("myEventName", "Reward ad failed")
                }
                if(adManager.isLoggingEnabled) println("MSGG: Reward Failed To Show")
            }

            override fun onAdShowedFullScreenContent() {
                // Set the ad reference to null so the ad
                // isn't shown a second time.
                adManager.rewardedAd = null
            }
        }
        // The lambda runs when the user earns the reward. It sets watched, clears the same flag as
        // the dismiss callback, posts the event and requests the next ad.
        adManager.rewardedAd?.show(a
        ) {
            if(adManager.isLoggingEnabled) println("MSGG: Successfully Watched")
            watched = true
            // This writes the same false value as the dismiss callback does, so the result is the same whichever of
            // the two runs first.
            settings.putIndexedBoolean("lockedW", AppState.counter, false)
            EventBus.post("myCorrectlyAdWatched")
            adManager.loadRewardedAd()
            dialog.dismissDialog()
        }
        // Logged as soon as the ad is asked to show, whether or not it is later watched.
        analytics.logEvent("myButtonPress") {
            param("myScreenName", "dialogUnlockPremium")
            param("myButtonName", "yesRewardedVideo")
        }
    }


}
