/*
 * Shows a rate-and-share dialog whose terms line has links to the terms, the privacy policy and,
 * for users not marked outside the EEA, the ads consent dialog. The rate and share buttons use
 * ripple gating: a click starts a ripple, and the action runs when it ends. Rating goes through
 * RateUsDialog, whose first callback hides the rate button, switches the message to a share prompt
 * and calls the caller's onRated. If rateUsClickedPref is already true, the dialog opens straight
 * in that share-only state.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.Window
import android.widget.Toast
import app.fire.support.AppSettings
import app.fire.support.ExternalLinkOpener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.RateDialogBinding

class RateAppDialog
{
    fun showRateDialog(activity: Activity, onRated: () -> Unit)
    {
        if (activity.isFinishing || activity.isDestroyed)
            return

        val settings = AppSettings.getInstance(activity.applicationContext)

        val binding = RateDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // The span offsets below index into this exact text: Terms and Conditions starts at 35 and
        // is 20 characters long, Privacy Policy starts at 60 and is 14 characters long, and the
        // sentence is 75 characters in all.
        val terms = "By using this app you agree to our Terms and Conditions and Privacy Policy."
        // The suffix is 43 characters, giving 118 in total, and its Personalized Ads starts 17
        // characters in, at 92, and runs 16 characters to 108.
        val optional = if (settings.eeaCitizenPref.value == settings.outsideEeaRegion) "" else " Check also your Personalized Ads settings."
        val termsText = SpannableString("$terms$optional")

        termsText.setClickableSpan(35, 35 + 20) { ExternalLinkOpener(activity, activity.getString(R.string.Terms)) }
        termsText.setClickableSpan(60, 60 + 14) { ExternalLinkOpener(activity, activity.getString(R.string.PrivacyPolicy)) }
        // This uses the same condition as the suffix, because without the suffix the text ends at
        // 75 and a span at 92 would make setSpan throw.
        if (settings.eeaCitizenPref.value != settings.outsideEeaRegion)
            termsText.setClickableSpan(92, 92 + 16) { ConsentDialog().showConsentDialog(activity) }

        binding.termsText.also {
            it.text = termsText
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // This closes the dialog directly and, unlike the consent dialog's close button, does not
        // wait for ripples.
        binding.dismissButton.setOnClickListener { dismissDialog(dialog) }
        binding.shareButton.setListener(ShareButtonListener(settings, binding, activity))

        // Once rate has been clicked, the rate button is hidden and the message asks for sharing
        // instead, which is the same state the rate callback produces.
        if (!settings.rateUsClickedPref.value) {
            binding.rateButton.setListener(RateButtonListener(binding, activity, onRated))
        } else {
            binding.rateButton.visibility = View.GONE
            binding.messageText.text = "If you enjoy this app please consider sharing it with your friends."
        }

        dialog.setOnCancelListener { dismissOnCancel(dialog, it) }
    }

    private class ShareButtonListener(
        private val settings: AppSettings,
        private val binding: RateDialogBinding,
        private val activity: Activity
    ) : SimpleTextButton.ClickListener {
        override fun onClick() {
            // Share waits for a running rate ripple only while the rate button can still be shown;
            // once rated, that button is gone and the ripple starts at once.
            if (!settings.rateUsClickedPref.value) {
                if (!binding.rateButton.isRippleRunning)
                    binding.shareButton.startRipple()
            } else {
                binding.shareButton.startRipple()
            }
        }

        override fun onRippleEnd() {
            val sharingIntent = Intent(Intent.ACTION_SEND);
            sharingIntent.type = "text/plain";

            // The shared link is a store page built from this app's package name.
            val url = "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);

            // createChooser wraps the send intent; if starting it throws, the error is recorded
            // and a toast is shown instead.
            try {
                activity.startActivity(Intent.createChooser(sharingIntent, "Share this app with your friends..."));
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                Toast.makeText(activity, "We found no apps on your phone to handle sharing functionality!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class RateButtonListener(
        private val binding: RateDialogBinding,
        private val activity: Activity,
        private val onRated: () -> Unit
    ) : SimpleTextButton.ClickListener {
        override fun onClick() {
            // Rate does not start while a share ripple is running.
            if (!binding.shareButton.isRippleRunning)
                binding.rateButton.startRipple()
        }

        override fun onRippleEnd() {
            // RateUsDialog gets a label and two callbacks; only the first changes state here, and
            // the second does nothing.
            RateUsDialog().show(activity, "Back", {
                binding.rateButton.visibility = View.GONE
                binding.messageText.text = "If you enjoy this app please consider sharing it with your friends."
                onRated.invoke()
            }, { })
        }
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    // Cancel comes only from keys such as back, since outside touches are ignored.
    private fun dismissOnCancel(dialog: Dialog, dialogInterface: DialogInterface) {
        dismissDialog(dialog)
    }

    // Uses the same link styling as the consent dialog: default link drawing with a fixed colour.
    private class LinkSpan(var callback: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }
    }

    // The offsets passed in follow the character indices noted above, and EXCLUSIVE_EXCLUSIVE
    // stops each span just before end.
    private fun SpannableString.setClickableSpan(start: Int, end: Int, callback: () -> Unit) {
        setSpan(LinkSpan(callback), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
