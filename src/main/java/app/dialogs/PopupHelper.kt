/*
 * Shows a non-focusable popup centred over the activity with the area behind it dimmed, and keeps
 * every shown popup in the shared AppState.popups list as a stack. Showing pushes the new window,
 * and both the close button and a failed show pop the last entry. Because closing acts on whatever
 * entry is last, it closes this popup only while no later popup has been pushed.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.fire.support.AppState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.customs.GenericView
import ui.binding.PopupBinding

class PopupHelper {
    fun show(activity: Activity) {

        if (activity.isFinishing || activity.isDestroyed)
            return

        val binding = PopupBinding.inflate(activity.layoutInflater)

        val popupWindow = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )

        // The window is pushed before it is shown, so lastOrNull returns this same window and a
        // failure below can undo the push with removeLastOrNull.
        AppState.popups.add(popupWindow)
        val window = AppState.popups.lastOrNull()

        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setAnimationStyle(R.style.popup_window_animation)
            it.isTouchable = true
            it.isOutsideTouchable = false
            it.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            try {
                it.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                applyDim(it)
            } catch (e : RuntimeException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                if (it.isShowing)
                    it.dismiss()
                AppState.popups.removeLastOrNull()
            }
        }

        binding.closeButton.setListener(object : GenericView.ClickListener{
            override fun onClick() {
                binding.closeButton.setStateOn(false)
            }

            override fun onStateChanged(checked: Boolean) {
                AppState.popups.lastOrNull()?.dismiss()
                AppState.popups.removeLastOrNull()
            }

        })
    }

    /**
     * Walks up from the content view to the popup's root container, whose layout params are
     * WindowManager.LayoutParams. It adds FLAG_DIM_BEHIND with a dim amount of 0.55 and applies
     * the change through WindowManager.updateViewLayout. On API 23 and later the content sits
     * inside one extra parent.
     */
    private fun applyDim(window: PopupWindow) {
        var container: View = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.contentView.parent as View
        } else {
            window.contentView
        }

        // with a background set, the content is wrapped in one more container
        if (window.background != null)
            container = container.parent as View

        val wm = window.contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = container.layoutParams as WindowManager.LayoutParams

        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.55f

        wm.updateViewLayout(container, layoutParams)
    }
}
