/*
 * Shows a popup over an anchor view for firework entry id, holding two space bars bound to the
 * number and speed prefs and five slots that each switch one firework on or off. The popup is
 * pushed onto the shared AppState.popups stack and taken off again on an outside touch, on a
 * failed show, or when the close button's ripple ends. Slot flags are read once from
 * fireworksVarietyPref into a single BooleanArray that every slot handler mutates and writes back
 * in encoded form. A space bar tap or an accepted slot toggle sets every entry of
 * AppState.fireworkResetFlags to true.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import ui.binding.FireworksPopupBinding
import app.fire.support.AppSettings
import app.fire.support.AppState

/**
 * Popup listing five firework slots for the entry `id`. Each toggle is written back to the stored
 * selection straight away.
 */
class FireworksPopup {

    @SuppressLint("ClickableViewAccessibility")
    fun show(activity: FragmentActivity, anchor: View, id: Int) {
        // A zero-width anchor would give a zero-width popup, so nothing is shown until the anchor
        // has been laid out.
        if (activity.isFinishing || activity.isDestroyed || anchor.width <= 0) return

        val appSettings = AppSettings.getInstance(activity.applicationContext)

        val binding = FireworksPopupBinding.inflate(activity.layoutInflater)
        
        // The popup takes 96.3% of the anchor's width and is centred on it: a 1000 px anchor gives
        // a 963 px popup and offsetX (37 * 0.5) = 18.
        val popupWidth = (anchor.width * 0.963f).toInt()
        val offsetX = ((anchor.width - popupWidth) * 0.5f).toInt()

        val fwHeight = dpToPx(235f)

        // Popups share the `AppState.popups` stack. Outside touches and back remove the last
        // entry, so this must stay the newest one while it shows.
        AppState.popups.add(PopupWindow(binding.root, popupWidth, fwHeight, false))

        // This is the window just added, read back from the top of the stack.
        val activePopup = AppState.popups.lastOrNull()

        if (activePopup != null) {
            activePopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activePopup.animationStyle = R.style.popup_window_animation
            activePopup.isTouchable = true
            activePopup.isOutsideTouchable = true
            activePopup.update(0, 0, popupWidth, fwHeight)

            try { 
                // showAsDropDown measures from the anchor's bottom edge, so -241 dp with a 235 dp
                // tall popup leaves the popup's bottom 6 dp above that edge.
                val offsetY = dpToPx(-241f)
                activePopup.showAsDropDown(anchor, offsetX, offsetY) 
            } catch (e: RuntimeException) { 
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (activePopup.isShowing) activePopup.dismiss()
                AppState.popups.removeLastOrNull()
            }

            // With isOutsideTouchable set, the interceptor also receives ACTION_OUTSIDE for
            // touches beyond the popup.
            activePopup.setTouchInterceptor { view, event -> onWindowTouch(activePopup, view, event) }
        }

        binding.qmiSpaceBar.apply {
            myId = id
            qMI = appSettings.fireworksNumberPref
            // Each bar is given the entry id and its pref; here a tap only sets every entry of
            // AppState.fireworkResetFlags to true.
            setListener { onQmiSpaceBarTap() }
        }

        binding.qmfSpaceBar.apply {
            myId = id
            qMF = appSettings.fireworksSpeedPref
            setListener { onQmfSpaceBarTap() }
        }

        // Index i of each of these four arrays belongs to slot i, so they must list the slots in
        // the same order.
        val slotLayouts: Array<RelativeLayout> = arrayOf(binding.layout0, binding.layout1, binding.layout2, binding.layout3, binding.layout4)
        val thumbs: Array<AppCompatImageView> = arrayOf(binding.thumb0, binding.thumb1, binding.thumb2, binding.thumb3, binding.thumb4)
        val yes: Array<AppCompatImageView> = arrayOf(binding.yes0, binding.yes1, binding.yes2, binding.yes3, binding.yes4)
        val no: Array<AppCompatImageView> = arrayOf(binding.no0, binding.no1, binding.no2, binding.no3, binding.no4)

        // `!!` throws when entry `id` has no stored selection. The string must hold at least five
        // flags, or the loop indexes past the end.
        val fwSet = appSettings.fireworksVarietyPref.getValue(id)!!
        // fw is the one copy every slot handler changes; e.g. "1, 1, 0, 0, 0" starts with slots 0
        // and 1 marked on.
        val fw = parseSelection(fwSet)

        // Thumbnails are the assets f0.png to f4.png, faded in over 100 ms; each slot's mark is
        // set from its stored flag before its click handler is attached.
        for (indexer in 0..4) {
            val fullPath = "file:///android_asset/thumbnails/f$indexer.png"
            Glide.with(activity).load(fullPath).transition(DrawableTransitionOptions.withCrossFade(100)).into(thumbs[indexer])
            updateFireworkViews(yes, no, indexer, fw[indexer])

            // All five handlers share fw, so each toggle builds on the toggles made earlier in
            // this popup.
            slotLayouts[indexer].setOnClickListener {
                onFireworkToggled(fw, indexer, appSettings, id, anchor, yes, no, it)
            }
        }

        binding.closeButton.setListener(FireworksPopupListener(binding, activePopup))
    }

    // Stored as "1"/"0" flags joined by ", "
    private fun encodeSelection(flags: BooleanArray): String = flags.joinToString { if (it) "1" else "0" }

    /**
     * "1, 0, 1, 0, 0" gives [true, false, true, false, false]; any token other than exactly "1"
     * reads as false. The separator matches joinToString's default, so encode and parse
     * round-trip.
     */
    private fun parseSelection(s: String): BooleanArray = s.split(", ").map { it == "1" }.toBooleanArray()

    private fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Consumes only outside touches, closing the window and popping the stack's last entry; other
     * touches return false so the popup handles them as usual.
     */
    private fun onWindowTouch(window: PopupWindow, view: View, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss()
            AppState.popups.removeLastOrNull()
            true
        } else false
    }

    private fun onQmiSpaceBarTap() {
        AppState.fireworkResetFlags.fill(true)
    }

    private fun onQmfSpaceBarTap() {
        AppState.fireworkResetFlags.fill(true)
    }

    private fun onFireworkToggled(fwValues: BooleanArray, indexer: Int, appSettings: AppSettings, id: Int, anchor: View, yes: Array<AppCompatImageView>, no: Array<AppCompatImageView>, view: View) {
        // Flips the flag first, then undoes the flip if no firework is left on: from [false, true,
        // false, false, false], tapping slot 1 would give all false, so the flip is reverted and a
        // snackbar is shown without saving.
        fwValues[indexer] = !fwValues[indexer]

        if (fwValues.contains(true)) {
            updateFireworkViews(yes, no, indexer, fwValues[indexer])
            // The whole selection for entry id is rewritten after each accepted toggle, so the
            // stored string follows fw.
            appSettings.fireworksVarietyPref.setValue(encodeSelection(fwValues), id)
            AppState.fireworkResetFlags.fill(true)
        } else {
            fwValues[indexer] = !fwValues[indexer]
            Snackbar.make(anchor, "At least one firework should be active!", Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Exactly one of the two marks is visible per slot; INVISIBLE keeps the hidden mark's space,
     * so the slot layout does not shift.
     */
    private fun updateFireworkViews(yes: Array<AppCompatImageView>, no: Array<AppCompatImageView>, index: Int, isOn: Boolean) {
        if (isOn) {
            yes[index].visibility = View.VISIBLE
            no[index].visibility = View.INVISIBLE
        } else {
            yes[index].visibility = View.INVISIBLE
            no[index].visibility = View.VISIBLE
        }
    }

    class FireworksPopupListener(private val binding: FireworksPopupBinding, private val popup: PopupWindow?) : ImageButtonView.ClickListener {
        override fun onClick() {
            // Taps during a running ripple are ignored so the ripple is not restarted.
            if (!binding.closeButton.isRippleRunning) {
                binding.closeButton.startRipple()
            }
        }

        /**
         * Closes and drops this popup, unless an outside touch or back already did during the
         * ripple.
         */
        override fun onRippleEnd() {
            if (popup != null && AppState.popups.remove(popup)) popup.dismiss()
        }
    }
}
