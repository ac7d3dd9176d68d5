/*
 * Shows a modal confirm-to-exit dialog with yes, no and dismiss controls, inflated fresh on every
 * call. Yes and no act only when their ripple animation finishes: yes runs the caller's callback
 * and then closes, while no just closes. While either ripple is running, further clicks on yes, no
 * or dismiss are ignored, so one choice cannot overlap another. Taps outside the dialog do not
 * close it.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.ExitDialogBinding

class ExitDialog {
    fun show(activity: Activity, onYesClick: () -> Unit) {

        if (activity.isFinishing || activity.isDestroyed)
            return

        val binding = ExitDialogBinding.inflate(activity.layoutInflater)

        val dialog = Dialog(activity, android.R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // Listeners are attached after show(). A click only starts the ripple, and the real action
        // waits for onRippleEnd.
        binding.yesButton.setListener(object : SimpleTextButton.ClickListener {
            override fun onClick() {
                if (!binding.yesButton.isRippleRunning && !binding.noButton.isRippleRunning)
                    binding.yesButton.startRipple()
            }

            override fun onRippleEnd() {
                onYesClick.invoke()
                dialog.dismiss()
            }

        })

        binding.noButton.setListener(object : SimpleTextButton.ClickListener {
            override fun onClick() {
                if (!binding.yesButton.isRippleRunning && !binding.noButton.isRippleRunning)
                    binding.noButton.startRipple()
            }

            override fun onRippleEnd() {
                dialog.dismiss()
            }
        })

        binding.dismissButton.setOnClickListener {
            if (!binding.yesButton.isRippleRunning && !binding.noButton.isRippleRunning)
                dialog.dismiss()
        }
    }
}
