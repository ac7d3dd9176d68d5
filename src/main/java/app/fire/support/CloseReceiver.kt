/*
 * Registers itself on the app's local broadcast bus as soon as it is built, listening for two
 * actions prefixed with the package name. One action ends the picker activity opened with request
 * code 100; the other closes the whole task. ResizeMonitor sends the close-app action.
 */
package app.fire.support

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CloseReceiver(private val activity: Activity) : BroadcastReceiver() {
    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(activity.packageName + ".closePreview")
        intentFilter.addAction(activity.packageName + ".closeApp")
        LocalBroadcastManager.getInstance(activity.applicationContext).registerReceiver(this, intentFilter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == activity.packageName + ".closePreview") {
            // Request code 100 matches the one WallpaperPicker passes to startActivityForResult.
            activity.finishActivity(100)
        } else if (action == activity.packageName + ".closeApp") {
            // finishAndRemoveTask needs API 21; finishAffinity runs on every version either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask()
            }
            activity.finishAffinity()
        }
    }
}
