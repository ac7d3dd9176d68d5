/*
 * Shows an ad dialog whose image is read from the app's files directory and whose image size comes
 * from the store config, then waits for the user to act. The close, skip and store buttons first
 * run a ripple and act in onRippleEnd, while a tap on the image acts at once. Each of these
 * actions, a back-press cancel and a failed image request all dismiss the dialog and then call
 * totalFinish so the caller can move on. Close, store and image taps also set homeAdsClickedPref,
 * and store and image taps open the configured package's store page, falling back to a web link.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.drasania.fire.customs.SimpleTextButton
import ui.binding.AdDialogBinding
import app.fire.support.AppSettings
import app.fire.support.ExternalLinkOpener
import app.fire.support.ViewClickListener
import java.io.File

class AdDialog {

    fun showAdDialog(activity: Activity, totalFinish: () -> Unit) {
        // Returns without showing anything, and without calling totalFinish, when the activity is
        // finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return

        val appSettings = AppSettings.getInstance(activity.applicationContext)

        val binding = AdDialogBinding.inflate(activity.layoutInflater)

        val adLayoutParams = binding.adImage.layoutParams
        // Sizes are stored in dp and converted with the system density, e.g. a width of 300 at
        // density 2.0 gives 600 px.
        adLayoutParams.width = dpToPx(appSettings.storeConfig.width)
        adLayoutParams.height = dpToPx(appSettings.storeConfig.height)

        val alertDialog = Dialog(activity, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(binding.root)
        // Outside touches don't close the dialog; only back press cancels it, which reaches the
        // cancel listener set at the end.
        alertDialog.setCanceledOnTouchOutside(false)

        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialog.show()
        try {
            // The image is read from picAds.jpg in filesDir with memory and disk caching off, so a
            // replaced file is shown rather than a cached copy. Only exceptions thrown while this
            // call starts the request are caught; they close the dialog and hand control back
            // through totalFinish.
            Glide.with(activity.applicationContext).load(File(activity.filesDir.path, "picAds.jpg")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.adImage)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            alertDialog.dismiss()
            totalFinish()
        }

        // Each button gets its own listener holding the dialog and totalFinish, so that listener
        // alone ends the flow once its ripple finishes.
        binding.closeButton.setListener(AdDialogCloseListener(binding, appSettings, alertDialog, totalFinish))
        binding.skipButton.setListener(AdDialogSkipListener(binding, alertDialog, totalFinish))
        binding.storeButton.setListener(AdDialogStoreListener(binding, appSettings, activity, alertDialog, totalFinish))
        binding.adImage.setOnClickListener(AdImageClickListener(appSettings, activity, alertDialog, totalFinish))

        // Back press cancels the dialog; this still dismisses it and calls totalFinish.
        alertDialog.setOnCancelListener { dismissAndFinish(alertDialog, totalFinish, it) }
    }

    private fun dismissAndFinish(alertDialog: Dialog, totalFinish: () -> Unit, dialogInterface: DialogInterface) {
        alertDialog.dismiss()
        totalFinish()
    }

    /**
     * True only when none of the three buttons is mid-ripple, so a tap is ignored while another
     * button's ripple runs and button ripples never overlap.
     */
    private fun areButtonsIdle(binding: AdDialogBinding): Boolean {
        return !binding.closeButton.isRippleRunning && !binding.skipButton.isRippleRunning && !binding.storeButton.isRippleRunning
    }

    /**
     * Truncates toward zero, e.g. 50.5 dp at density 1.5 gives 75.75, returned as 75.
     */
    private fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    inner class AdDialogCloseListener(
        private val binding: AdDialogBinding,
        private val appSettings: AppSettings,
        private val alertDialog: Dialog,
        private val totalFinish: () -> Unit,
    ) : SimpleTextButton.ClickListener {

        /**
         * Starts the ripple only; the dialog's work runs in onRippleEnd.
         */
        override fun onClick() {
            if (areButtonsIdle(binding)) {
                binding.closeButton.startRipple()
            }
        }

        override fun onRippleEnd() {
            // Close, store and image taps record the banner as clicked; skip does not.
            appSettings.homeAdsClickedPref.value = true
            alertDialog.dismiss()
            totalFinish()
        }
    }

    inner class AdDialogSkipListener(
        private val binding: AdDialogBinding,
        private val alertDialog: Dialog,
        private val totalFinish: () -> Unit,
    ) : SimpleTextButton.ClickListener {

        override fun onClick() {
            if (areButtonsIdle(binding)) {
                binding.skipButton.startRipple()
            }
        }

        /**
         * Dismisses and calls `totalFinish`; no pref change.
         */
        override fun onRippleEnd() {
            alertDialog.dismiss()
            totalFinish()
        }
    }

    inner class AdDialogStoreListener(
        private val binding: AdDialogBinding,
        private val appSettings: AppSettings,
        private val activity: Activity,
        private val alertDialog: Dialog,
        private val totalFinish: () -> Unit,
    ) : SimpleTextButton.ClickListener {

        override fun onClick() {
            if (areButtonsIdle(binding)) {
                binding.storeButton.startRipple()
            }
        }

        /**
         * Tries the store app first through the market scheme pinned to com.android.vending; if no
         * activity handles it, the https store page is opened through ExternalLinkOpener. The
         * dialog closes and totalFinish runs either way.
         */
        override fun onRippleEnd() {
            appSettings.homeAdsClickedPref.value = true
            try {
                val googlePlay = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appSettings.storeConfig.packageApp}"))
                googlePlay.setPackage("com.android.vending")
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ContextCompat.startActivity(activity, googlePlay, null)
            } catch (error: ActivityNotFoundException) {
                ExternalLinkOpener(activity, "https://play.google.com/store/apps/details?id=${appSettings.storeConfig.packageApp}")
            }
            alertDialog.dismiss()
            totalFinish()
        }
    }

    /**
     * Nested rather than inner because it needs nothing from the enclosing instance. Unlike the
     * buttons it has no ripple and acts on the tap itself, using the same store-launch steps as
     * AdDialogStoreListener.
     */
    class AdImageClickListener(
        private val appSettings: AppSettings,
        private val activity: Activity,
        private val alertDialog: Dialog,
        private val totalFinish: () -> Unit,
    ) : ViewClickListener() {

        override fun onViewClick(v: View) {
            appSettings.homeAdsClickedPref.value = true
            try {
                val googlePlay = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appSettings.storeConfig.packageApp}"))
                googlePlay.setPackage("com.android.vending")
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                googlePlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ContextCompat.startActivity(activity, googlePlay, null)
            } catch (error: ActivityNotFoundException) {
                ExternalLinkOpener(activity, "https://play.google.com/store/apps/details?id=${appSettings.storeConfig.packageApp}")
            }
            alertDialog.dismiss()
            totalFinish()
        }
    }
}
