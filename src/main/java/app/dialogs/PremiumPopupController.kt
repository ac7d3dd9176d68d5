/*
 * Shows a premium purchase popup as a PopupWindow pushed onto the shared AppState.popups list and
 * dims the screen behind it. If BillingState reports a purchase the popup is closed at once;
 * otherwise the buy button is labelled with the current price. The controller keeps the activity
 * from show so that dismiss can run the close on its UI thread. dismiss always pops the last entry
 * of the shared list, so show and dismiss calls must pair in stack order.
 */
package app.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.fire.support.AppState
import app.fire.support.BillingState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.customs.GenericView
import ui.binding.PremiumPopupBinding

class PremiumPopupController {
    /**
     * Set by show and read by dismiss; it stays null if show returned early, and then dismiss does
     * nothing.
     */
    private var activity: FragmentActivity? = null

    fun show(activity: FragmentActivity?, supportFragment: Fragment) {
        if (activity == null || activity.isFinishing || activity.isDestroyed)
            return

        this.activity = activity

        val binding = PremiumPopupBinding.inflate(activity.layoutInflater)
        // The window is added to the shared list first and fetched back with lastOrNull; if setup
        // fails below, it is popped again so the list holds no window that failed to show.
        AppState.popups.add(PopupWindow(binding.root, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false))
        AppState.popups.lastOrNull()?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.animationStyle = R.style.popup_window_animation
            it.isTouchable = true
            it.isOutsideTouchable = false
            it.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            try {
                it.showAtLocation(binding.root, Gravity.CENTER, 0, 0)

                var container: View
                // To reach the view that the WindowManager holds, the code climbs parents: from
                // API 23 the content sits inside one wrapper, and a background adds another. That
                // top view's params are the window's WindowManager.LayoutParams, where the dim
                // flag has to go.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    container = it.contentView.parent as View
                else
                    container = it.contentView

                if (it.background != null)
                    container = container.parent as View

                var mWindowManager = it.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                var layoutParams = container.layoutParams as WindowManager.LayoutParams

                layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                // Dim ranges from 0 for none to 1 for fully dark, so 0.55 darkens the screen
                // behind by a little over half.
                layoutParams.dimAmount = 0.55f
                mWindowManager.updateViewLayout(container, layoutParams)

            } catch (e: RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (it.isShowing) it.dismiss()
                if (it.isShowing) it.dismiss()
                AppState.popups.removeLastOrNull()
            }
        }

        val billingState = BillingState.getInstance(activity.applicationContext)
        // Each branch first checks that the top popup is still showing and that the activity is
        // alive, since the catch above may have removed the popup.
        if (BillingState.isPurchased()) {
            if (AppState.popups.size > 0 && AppState.popups.lastOrNull()!!.isShowing && !activity.isFinishing && !activity.isDestroyed) dismiss()
        } else {
            if (AppState.popups.size > 0 && AppState.popups.lastOrNull()!!.isShowing && !activity.isFinishing && !activity.isDestroyed) binding.buyButton.setButtonText("Go Premium   ${billingState.price.value}")
        }

        binding.buyButton.setListener(PopupToggleListener(binding, billingState, supportFragment))
        binding.closeButton.setOnClickListener { dismiss() }
    }

    private class PopupToggleListener(
        private val binding: PremiumPopupBinding,
        private val billingState: BillingState,
        private val supportFragment: Fragment
    ) : GenericView.ClickListener {
        override fun onClick() {
            if (!binding.buyButton.isStateOn)
                binding.buyButton.setStateOn(false)
        }

        /**
         * Opens the purchase flow from the fragment only while the top popup is showing, so a
         * state change after closing does nothing.
         */
        override fun onStateChanged(checked: Boolean) {
            if (AppState.popups.size > 0 && AppState.popups.lastOrNull()!!.isShowing) billingState.showPurchase(supportFragment)
        }
    }

    fun dismiss() {
        activity?.let {
            if (!it.isDestroyed && !it.isFinishing) {
                // runOnUiThread runs at once when already on the UI thread and otherwise posts the
                // close; a destroyed or finishing activity skips the close entirely.
                it.runOnUiThread { dismissWindow() }
            }
        }
    }

    private fun dismissWindow() {
        // Acts on whichever popup is last in the shared list, not necessarily the one this
        // controller showed; removeLastOrNull does nothing on an empty list.
        AppState.popups.lastOrNull()?.dismiss()
        AppState.popups.removeLastOrNull()
    }
}
