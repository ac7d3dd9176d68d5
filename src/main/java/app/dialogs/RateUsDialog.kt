/*
 * Shows a five-star rating dialog that moves through two steps kept in the state field. In the
 * first step a star tap starts a ripple, and when the ripple ends handleRating decides what
 * happens. Stars one to four record the rating, colour the chosen stars and reveal the comment and
 * exit buttons, while star five opens the store page and closes the dialog. In the second step the
 * comment button sends feedback by mail, and the exit button closes the dialog and calls
 * totalFinish. Each path that leaves the first step sets rateUsClickedPref.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.fire.support.AppSettings
import app.fire.support.FeedbackMailer
import com.bumptech.glide.Glide
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.RateUsBinding

class RateUsDialog {

    // 0 until a star is chosen, 1 once the comment and exit buttons are shown
    private var state = 0

    /**
     * These choice codes are passed to handleRating for the two buttons. They sit outside 0..4, so
     * they cannot be mistaken for a star index.
     */
    private val exitCode = 11
    private val feedbackCode = 10

    fun show(activity: Activity, exitText: String = "Exit", rated: () -> Unit, totalFinish: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed)
            return

        val applicationContext = activity.applicationContext
        val appSettings = AppSettings.getInstance(applicationContext)

        val binding = RateUsBinding.inflate(activity.layoutInflater)

        Glide.with(activity).load("file:///android_asset/drawables/star.png").into(binding.starImage)

        val starView = arrayOf(binding.star1, binding.star2, binding.star3, binding.star4, binding.star5)
        binding.exitRate.text = exitText

        val dialog = Dialog(activity, android.R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // Each listener captures its own index i, from 0 for the first star through 4 for the
        // fifth.
        for (i in 0..4) {

            starView[i].setListener(object: ImageButtonView.ClickListener{
                override fun onClick() {
                    if (noStarRippling(starView))
                        starView[i].startRipple()
                }

                override fun onRippleEnd() {

                    if (state != 0) {
                        Toast.makeText(activity, "You have already chosen!", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Stars up to and including the tapped one are coloured; for example, tapping
                    // index 2 colours indices 0, 1 and 2. The fifth star skips this because it
                    // closes the dialog.
                    if (i != 4 && i >= 0) {
                        for (x in 0..i) {
                            starView[x].setColor(R.color.rateUsActive)
                        }
                    }

                    handleRating(appSettings, binding, rated, activity, dialog, totalFinish, i)
                }

            })
        }

        binding.commentRate.setListener(object : SimpleTextButton.ClickListener{
            override fun onClick() {
                if (!binding.exitRate.isRippleRunning)
                    binding.commentRate.startRipple()
            }

            override fun onRippleEnd() {
                handleRating(appSettings, binding, rated, activity, dialog, totalFinish, feedbackCode)
            }
        })

        binding.exitRate.setListener(object : SimpleTextButton.ClickListener{
            override fun onClick() {
                if (!binding.commentRate.isRippleRunning)
                    binding.exitRate.startRipple()
            }

            override fun onRippleEnd() {
                handleRating(appSettings, binding, rated, activity, dialog, totalFinish, exitCode)
            }
        })
    }

    /**
     * Routes a choice by the current step. Star indices 0 to 3 and 4 are acted on only in step 0,
     * and feedbackCode and exitCode only in step 1. Any other pairing, such as the exit code in
     * step 0, does nothing.
     */
    private fun handleRating(
        appSettings: AppSettings,
        binding: RateUsBinding,
        rated: () -> Unit,
        activity: Activity,
        dialog: Dialog,
        totalFinish: () -> Unit,
        choice: Int
    ) {
        when (state) {
            0 -> {
                if (choice in 0..<4) {
                    appSettings.rateUsClickedPref.value = true

                    fadeIn(binding.commentRate)
                    fadeIn(binding.exitRate)
                    rated.invoke()
                    state = 1
                } else if (choice == 4) {
                    appSettings.rateUsClickedPref.value = true
                    // If no activity handles the store intent, the exception is swallowed, and the
                    // dialog still records the rating and closes.
                    try {
                        val googlePlay = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${activity.packageName}")
                        )
                        googlePlay.setPackage("com.android.vending")
                        googlePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        googlePlay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        googlePlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        ContextCompat.startActivity(activity, googlePlay, null)
                    } catch (e: ActivityNotFoundException) {
                    }
                    rated.invoke()
                    dialog.dismiss()
                }
            }

            1 -> {
                when (choice) {
                    feedbackCode -> FeedbackMailer(activity).sendFeedbackEmail()

                    exitCode -> {
                        appSettings.rateUsClickedPref.value = true
                        dialog.dismiss()
                        totalFinish.invoke()
                    }
                }
            }
        }
    }

    /**
     * The view starts fully transparent and is made visible, then its opacity animates to 1 over
     * 500 ms.
     */
    private fun fadeIn(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(500).start()
    }

    /**
     * Returns false as soon as any star is rippling, so a second star tap during an animation is
     * ignored.
     */
    private fun noStarRippling(starView: Array<ImageButtonView>): Boolean {
        for (view: ImageButtonView in starView) {
            if (view.isRippleRunning)
                return false
        }
        return true
    }
}
