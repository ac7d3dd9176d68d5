/*
 * Shows a small dialog pinned to the top-end corner of the screen with a single button that leads
 * to the developer's listing on Google Play. The button first tries the Play Store app with a
 * publisher search. It falls back to the developer web page through ExternalLinkOpener when no app
 * handles that intent, and shows a toast when the developer name is empty. The dialog closes after
 * the button acts, or on a tap outside it.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.fire.support.AppSettings
import app.fire.support.ExternalLinkOpener
import com.drasania.fire.customs.GenericView
import ui.binding.TopRightDialogBinding

class TopRightDialog {

    fun showTopRight(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed)
            return

        val binding = TopRightDialogBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity, android.R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }

        // Window attributes are read, changed and assigned back after show(). With gravity
        // TOP|END, x and y are offsets from the top and end edges, here 45 dp down and 30 dp in.
        dialog.window?.apply {
            val windowParams = this.attributes

            windowParams.gravity = Gravity.TOP or Gravity.END
            windowParams.y = dpToPx(45f)
            windowParams.x = dpToPx(30f)

            this.attributes = windowParams
        }

        binding.developerStoreButton.setListener(object : GenericView.ClickListener {
            override fun onClick() {
                binding.developerStoreButton.setStateOn(false)
            }

            // The store name is read when the button acts, not when the dialog opens.
            override fun onStateChanged(checked: Boolean) {
                val developer = AppSettings
                    .getInstance(activity.applicationContext)
                    .storeConfig
                    .storeName

                // An empty developer name (no store config applied) is treated as unavailable and
                // only shows a toast.
                if (developer != "") {
                    try {
                        val googlePlay = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$developer")).apply {
                            setPackage("com.android.vending")
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }

                        ContextCompat.startActivity(activity, googlePlay, null)
                    } catch (e: ActivityNotFoundException) {
                        ExternalLinkOpener(activity, "https://play.google.com/store/apps/developer?id=$developer")
                    }
                } else {
                    Toast.makeText(activity.applicationContext, "No internet, try again", Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Converts using the system display density and truncates the result; for example, 45 dp at
     * density 2.75 is 123.75 and becomes 123 px.
     */
    private fun dpToPx(dp: Float): Int {
        val metrics = Resources.getSystem().displayMetrics
        return (dp * metrics.density).toInt()
    }
}
