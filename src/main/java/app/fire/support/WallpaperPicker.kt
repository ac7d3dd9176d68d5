/*
 * Opens the system live wallpaper picker for this app, trying three launch routes in turn. The
 * first is the change-live-wallpaper action with the LwLauncher component preselected, then the
 * generic live wallpaper chooser, then a vendor-specific change-wallpaper action. Each launch uses
 * request code 100, which CloseReceiver's close-preview action finishes. A launch that starts
 * marks a pending preview through ignoreSwitch(true) and a deadline 2.5 s ahead. If a route has no
 * handler the next one is tried, and if all fail a toast is shown and the pending mark is cleared.
 */
package app.fire.support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.widget.Toast
import com.drasania.fire.LwLauncher
import com.drasania.fire.R

class WallpaperPicker(private val activity: Activity) {

    private fun markPreviewPending() {
        AppStateCompanion.ignoreSwitch(true)
        AppStateCompanion.deadline = SystemClock.uptimeMillis() + 2500
    }

    private fun clearPreviewPending() {
        AppStateCompanion.ignoreSwitch(false)
    }

    fun openLiveWallpaperPicker() {
        val intent = Intent()
        try {
            intent.action = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER"
            // Both names come from reflection on LwLauncher; if either is null the else branch
            // reports the device as unsupported.
            val packageName = LwLauncher::class.java.`package`?.name
            val className = LwLauncher::class.java.canonicalName
            if (className != null && packageName != null) {
                val componentName = ComponentName(packageName, className)
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName)
                activity.startActivityForResult(intent, 100)
                // Runs only after startActivityForResult returns, so a route that throws
                // ActivityNotFoundException never marks a pending preview.
                markPreviewPending()
            } else {
                clearPreviewPending()
                Toast.makeText(activity.applicationContext, "We are sorry but your device does not support this live wallpaper :( ", Toast.LENGTH_LONG).show()
            }
        } catch (e: ActivityNotFoundException) {
            try {
                val fallbackIntent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                activity.startActivityForResult(fallbackIntent, 100)
                markPreviewPending()
                // The generic chooser preselects nothing, so the toast tells the user to pick this
                // app by name.
                Toast.makeText(activity.applicationContext, "Choose ${activity.getString(R.string.app_name)} from list", Toast.LENGTH_LONG).show()
            } catch (e2: ActivityNotFoundException) {
                try {
                    val nookIntent = Intent()
                    nookIntent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    activity.startActivityForResult(nookIntent, 100)
                    markPreviewPending()
                } catch (e3: ActivityNotFoundException) {
                    clearPreviewPending()
                    Toast.makeText(activity.applicationContext, "We are sorry but your device does not support live wallpapers :( ", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
