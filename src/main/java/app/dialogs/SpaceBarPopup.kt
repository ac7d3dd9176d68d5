/*
 * Shows a single space bar in a small popup placed over the anchor view, handled the same way as
 * the fireworks popup: it is pushed onto AppState.popups, shown with a dp offset, and taken off
 * the stack on an outside touch, a failed show or the end of the close button's ripple. The bar is
 * bound to entry id and maxNrFlashesPref, and each tap on it sets every entry of
 * AppState.flashResetFlags to true.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import ui.binding.SpaceBarPopupBinding
import app.fire.support.AppSettings
import app.fire.support.AppState

/**
 * Single-row popup for space-bar entry `id`, sharing the popup stack with the other popups.
 */
class SpaceBarPopup {

    /**
     * The rest of the anchor's width is split evenly on both sides, e.g. a 500 px anchor gives a
     * 481 px popup and offsetX (19 * 0.5) = 9.
     */
    private val WIDTH_SCALE = 0.963f

    @SuppressLint("ClickableViewAccessibility")
    fun showSpaceBarPopup(activity: Activity, anchor: View, id: Int) {
        // Nothing is shown before the anchor has a width to size the popup from.
        if (activity.isFinishing || activity.isDestroyed || anchor.width <= 0) return

        val appSettings = AppSettings.getInstance(activity.applicationContext)

        val binding = SpaceBarPopupBinding.inflate(activity.layoutInflater)

        val popupWidth = (anchor.width * WIDTH_SCALE).toInt()
        val offsetX = ((anchor.width - popupWidth) * 0.5f).toInt()
        val popupHeight = dpToPx(75f)

        // Outside touches and back remove the last stack entry, so this one must remain on top
        // while shown.
        AppState.popups.add(PopupWindow(binding.root, popupWidth, popupHeight, false))

        val activePopup = AppState.popups.lastOrNull()
        if (activePopup != null) {
            activePopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            activePopup.animationStyle = R.style.popup_window_animation
            activePopup.isTouchable = true
            activePopup.isOutsideTouchable = true
            activePopup.update(0, 0, popupWidth, popupHeight)

            try {
                // Measured from the anchor's bottom edge: -81 dp with a 75 dp tall popup puts the
                // popup's bottom 6 dp above that edge.
                val offsetY = -81f
                activePopup.showAsDropDown(anchor, offsetX, dpToPx(offsetY))
            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (activePopup.isShowing) activePopup.dismiss()
                AppState.popups.removeLastOrNull()
            }

            activePopup.setTouchInterceptor { view, event -> onSpaceBarTouch(activePopup, view, event) }
        }

        binding.closeButton.setListener(SpaceBarPopupListener(binding, activePopup))
        binding.spaceBar.apply{
            myId = id
            qMI = appSettings.maxNrFlashesPref
            setListener { onSpaceBarTap() }
        }
    }

    private fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Consumes only outside touches; they close the window and drop the stack's last entry, which
     * is this popup while it stays the newest.
     */
    private fun onSpaceBarTouch(window: PopupWindow, view: View, event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss()
            AppState.popups.removeLastOrNull()
            true
        } else false
    }

    private fun onSpaceBarTap() {
        AppState.flashResetFlags.fill(true)
    }

    class SpaceBarPopupListener(private val binding: SpaceBarPopupBinding, private val popup: PopupWindow?) : ImageButtonView.ClickListener {
        override fun onClick() {
            if (!binding.closeButton.isRippleRunning) {
                binding.closeButton.startRipple()
            }
        }

        override fun onRippleEnd() {
            // An outside touch or back may have closed and dropped this popup during the ripple.
            if (popup != null && AppState.popups.remove(popup)) popup.dismiss()
        }
    }
}
