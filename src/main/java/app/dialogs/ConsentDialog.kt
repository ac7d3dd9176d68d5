/*
 * Shows an ads consent dialog whose two choice buttons write one decision to both
 * AppSettings.personalizePref and the ConsentInformation status. Clicks are gated through button
 * ripples. A choice button's click only starts its ripple, and the choice is applied and the
 * dialog dismissed when that ripple ends. The close button will not dismiss while a choice ripple
 * runs. Two text views get LinkSpan regions at fixed character offsets, each running a callback
 * when tapped, and every call builds a new Dialog with nothing kept between calls.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.drasania.fire.R
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.ConsentDialogBinding

class ConsentDialog
{
    fun showConsentDialog(activity: Activity)
    {
        // Returns early so no dialog window is attached to an activity that is going away.
        if (activity.isFinishing || activity.isDestroyed)
            return

        val settings = AppSettings.getInstance(activity.applicationContext)
        val binding = ConsentDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        // Outside taps are ignored so a choice must be made on purpose; the back key still
        // cancels, and the cancel listener turns that into a dismiss.
        dialog.setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own shape show instead of the theme's
        // window background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        //set clickable span 2 text views
        val adsHelpText = SpannableString(binding.adsHelpText.text)
        // Offsets are character positions in the text set by the layout, so 19 to 31 covers 12
        // characters; if that text changes, these numbers must be recomputed, and offsets past its
        // end make setSpan throw.
        adsHelpText.setClickableSpan(19, 19 + 12) { ExternalLinkOpener(activity, "https://support.google.com/admob/answer/6128543?hl=en") }

        val policyText = SpannableString(binding.policyText.text)
        // The same rule applies here: 46 to 73 marks 27 characters of policyText, and 8 to 13
        // below marks 5, so the two ranges do not overlap.
        policyText.setClickableSpan(46, 46 + 27) { ExternalLinkOpener(activity, activity.getString(R.string.PrivacyPolicy)) }
        // Confirming the exit dialog resets consent to UNKNOWN and personalizePref to unknownConsent.
        policyText.setClickableSpan(8, 8 + 5) {
            // This is checked again at tap time, since the dialog can still be on screen when the
            // activity starts finishing.
            if (!activity.isFinishing) {
                ExitDialog().show(activity) {
                    ConsentInformation.getInstance(activity).consentStatus = ConsentStatus.UNKNOWN
                    settings.personalizePref.value = settings.unknownConsent
                }
            }
        }

        // The spanned copies replace the original text, and LinkMovementMethod is what routes taps
        // on the text view to the spans' onClick.
        binding.adsHelpText.text = adsHelpText
        binding.adsHelpText.movementMethod = LinkMovementMethod.getInstance()

        binding.policyText.text = policyText
        binding.policyText.movementMethod = LinkMovementMethod.getInstance()

        // Both choice listeners hold the same binding, so each can see whether another button's
        // ripple is already running.
        binding.personalizedButton.setListener(PersonalizedConsentListener(binding, settings, activity, dialog))
        binding.nonPersonalizedButton.setListener(NonPersonalizedConsentListener(binding, settings, activity, dialog))
        binding.closeButton.setOnClickListener { dismissUnlessChosen(binding = binding, dialog = dialog) }

        dialog.setOnCancelListener { dismissOnCancel(dialog, it) }
    }

    // onClick starts this button's ripple only when none of the three buttons is rippling, so
    // quick taps on different buttons cannot start two choices; onRippleEnd then stores
    // personalizedConsent, sets PERSONALIZED, shows a toast and dismisses.
    private class PersonalizedConsentListener(
        private val binding: ConsentDialogBinding,
        private val settings: AppSettings,
        private val activity: Activity,
        private val dialog: Dialog,
    ) : SimpleTextButton.ClickListener {
        override fun onClick() {
            if (!binding.personalizedButton.isRippleRunning &&
                !binding.nonPersonalizedButton.isRippleRunning &&
                !binding.closeButton.isRippleRunning)
                binding.personalizedButton.startRipple()
        }

        override fun onRippleEnd() {
            settings.personalizePref.value = settings.personalizedConsent
            ConsentInformation.getInstance(activity).consentStatus = ConsentStatus.PERSONALIZED
            Toast.makeText(activity.applicationContext, "Thank you for your choice", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }

    // Uses the same three-button gating as the personalized listener, ending with
    // nonPersonalizedConsent and NON_PERSONALIZED.
    private class NonPersonalizedConsentListener(
        private val binding: ConsentDialogBinding,
        private val settings: AppSettings,
        private val activity: Activity,
        private val dialog: Dialog,
    ) : SimpleTextButton.ClickListener {
        override fun onClick() {
            if (!binding.personalizedButton.isRippleRunning &&
                !binding.nonPersonalizedButton.isRippleRunning &&
                !binding.closeButton.isRippleRunning)
                binding.nonPersonalizedButton.startRipple()
        }

        override fun onRippleEnd() {
            // This mirrors the personalized path with NON_PERSONALIZED, but shows no confirmation
            // message.
            settings.personalizePref.value = settings.nonPersonalizedConsent
            ConsentInformation.getInstance(activity).consentStatus = ConsentStatus.NON_PERSONALIZED
            dialog.dismiss()
        }
    }

    // Close is ignored while either choice ripple runs, so a pending onRippleEnd still records its
    // choice before the dialog goes away; the close button's own ripple is not checked here.
    private fun dismissUnlessChosen(binding: ConsentDialogBinding, dialog: Dialog) {
        if (!binding.personalizedButton.isRippleRunning &&
            !binding.nonPersonalizedButton.isRippleRunning)
            dialog.dismiss()
    }

    // Runs when the dialog is cancelled, for example by the back key, and dismisses it.
    private fun dismissOnCancel(dialog: Dialog, dialogInterface: DialogInterface) {
        dismissDialog(dialog)
    }

    private fun dismissDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    // super applies the default link drawing, including the underline, and then the colour is
    // replaced with a fixed one.
    private class LinkSpan(var callback: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#474cae")
        }
    }

    // EXCLUSIVE_EXCLUSIVE covers start up to but not including end; the callback runs on each tap.
    private fun SpannableString.setClickableSpan(start: Int, end: Int, callback: () -> Unit) {
        setSpan(LinkSpan(callback), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
