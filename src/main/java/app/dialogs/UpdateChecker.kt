/*
 * Decides from the server JSON held in AppSettings whether to show an update dialog, and builds
 * that dialog. checkForUpdate reads requestUpdate, versionToCheck and sendOnlyTo to choose the
 * case, then passes the JSON to showUpdateDialog, which reads blockUI, optionalMessage and
 * storePackageToUpdate. In the dialog, Update opens the store page for the package and closes the
 * dialog. Later and back press close it and, when blockUI is "true", also finish the activity. The
 * Ref holders carry the message, link and button text from a version payload into the dialog when
 * one applies.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.drasania.fire.customs.GenericView
import ui.binding.UpdateDialogBinding
import org.json.JSONObject
import app.fire.support.AppSettings
import app.fire.support.ExternalLinkOpener

class UpdateChecker {

    class Ref {
        /**
         * A mutable holder, so checkForUpdate can fill values after creating it and then pass it
         * to showUpdateDialog; null means not set.
         */
        var value: String? = null
    }

    private fun isActivityAlive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

    /**
     * A version payload: the `version` it is meant for plus `dialogMessage`, `storeLink` and
     * `buttonText`. Nothing in this app holds one, so there is none and the dialog takes the
     * server's update settings.
     */
    class VersionInfo(private val obj: JSONObject) {
        fun version() = obj.getInt("version")
        fun payload(): String? = obj.toString()
    }

    private fun currentInfo(): VersionInfo? = null

    /**
     * The installed app's versionCode.
     */
    private fun currentVersion(activity: Activity) =
        PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0)).toInt()

    /**
     * When `fromPayload` is true, the text and link come from the version payload held in the refs.
     * Otherwise they come from the server JSON fields.
     */
    private fun showUpdateDialog(obj: JSONObject, activity: Activity, fromPayload: Boolean, message: Ref, buttonText: Ref, link: Ref) {
        // Nothing is built for a finishing or destroyed activity.
        if (!isActivityAlive(activity)) return

        // JSONObject.getString throws JSONException when a key is missing, so all three fields
        // must exist even when a payload supplies the text; blockUi holds only for the exact
        // string "true".
        val blockUi = obj.getString("blockUI") == "true"
        val optionalMessage = obj.getString("optionalMessage")
        val storePackage = obj.getString("storePackageToUpdate")

        val binding = UpdateDialogBinding.inflate(activity.layoutInflater)

        val alertDialog = Dialog(activity, android.R.style.Theme_Dialog)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(binding.root)
        // Outside touches do not close the dialog; only back press cancels it, and that is handled
        // by finishOnCancel.
        alertDialog.setCanceledOnTouchOutside(false)

        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialog.show()

        // The server message replaces the layout's text unless it is the literal "none"; a payload
        // message always replaces it.
        if (fromPayload) {
            binding.message.text = message.value
        } else if (optionalMessage != "none") {
            binding.message.text = optionalMessage
        }

        // The button text changes only when a value was set and differs from the current text.
        buttonText.value?.let { text ->
            if (binding.update.text != text) {
                binding.update.setButtonText(text)
            }
        }

        binding.later.setListener(object : GenericView.ClickListener {
            override fun onClick() {
                // Both buttons ignore taps while either one is animating; the action itself runs
                // in onStateChanged.
                if (!binding.update.isAnimating() && !binding.later.isAnimating()) {
                    binding.later.setStateOff(true)
                }
            }

            override fun onStateChanged(checked: Boolean) {
                alertDialog.dismiss()
                // With blockUI set, declining also finishes the activity.
                if (isActivityAlive(activity) && blockUi) {
                    activity.finish()
                }
            }
        })

        binding.update.setListener(object : GenericView.ClickListener {
            override fun onClick() {
                if (!binding.update.isAnimating() && !binding.later.isAnimating()) {
                    binding.update.setStateOn(false)
                }
            }

            override fun onStateChanged(checked: Boolean) {
                // link.value is used only for a payload; otherwise storePackageToUpdate is the
                // package id in both the market and https links. Unlike Later, this path does not
                // finish the activity.
                val target = if (fromPayload) link.value else storePackage
                try {
                    val googlePlay = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$target"))
                    googlePlay.setPackage("com.android.vending")
                    googlePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    googlePlay.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    googlePlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    ContextCompat.startActivity(activity, googlePlay, null)
                } catch (error: ActivityNotFoundException) {
                    ExternalLinkOpener(activity, "https://play.google.com/store/apps/details?id=$target")
                }
                alertDialog.dismiss()
            }
        })

        // Back press cancels the dialog; with blockUI set, the activity finishes just as it does
        // for Later.
        alertDialog.setOnCancelListener { finishOnCancel(blockUi, activity, it) }
    }

    private fun finishOnCancel(blockUi: Boolean, activity: Activity, dialogInterface: DialogInterface) {
        if (isActivityAlive(activity) && blockUi) activity.finish()
    }

    fun checkForUpdate(activity: Activity) {
        val appSettings = AppSettings.getInstance(activity.applicationContext)
        val obj = appSettings.serverJson
        // requestUpdate holds only for the exact string "true"; parseInt throws
        // NumberFormatException if versionToCheck is not a decimal integer.
        val requestUpdate = obj.getString("requestUpdate") == "true"
        val sendOnlyTo = obj.getString("sendOnlyTo")
        val versionToCheck = Integer.parseInt(obj.getString("versionToCheck"))
        val currentVersionInfo = currentInfo()
        // currentInfo returns null, so payloadMatches is false and the three Refs stay null.
        val payloadMatches = currentVersionInfo?.let { it.version() == currentVersion(activity) } ?: false
        val message = Ref()
        val link = Ref()
        val buttonText = Ref()

        if (payloadMatches) {
            val inner = JSONObject(currentVersionInfo!!.payload()!!)
            message.value = inner.get("dialogMessage").toString()
            link.value = inner.get("storeLink").toString()
            buttonText.value = inner.get("buttonText").toString()
        }

        if (payloadMatches) {
            showUpdateDialog(obj, activity, payloadMatches, message, buttonText, link)
        } else if (requestUpdate && versionToCheck > 50) {
            // "none" shows the dialog to every install; any other value shows it only when it
            // equals this app's package name.
            if (sendOnlyTo != "none") {
                if (sendOnlyTo == activity.packageName) {
                    showUpdateDialog(obj, activity, payloadMatches, message, buttonText, link)
                }
            } else {
                showUpdateDialog(obj, activity, payloadMatches, message, buttonText, link)
            }
        }
    }
}
