/*
 * Mirrors the default display's rotation into the shared AppState.rotation and reports whether it
 * changed since this tracker last looked, with at most one real check per second.
 */
package app.fire.support

import android.content.Context
import android.os.SystemClock
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

@Suppress("DEPRECATION")
class RotationTracker(context: Context) {

    /**
     * Starts from the shared value, so the check in init reports a change only if the display
     * turned since AppState was last set.
     */
    private var lastRotation = AppState.rotation

    private val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

    private var nextCheck: Long = 0

    init {
        // check rotation changed right after initialization
        checkRotationChanged()
    }

    fun checkRotationChanged(): Boolean {
        var changed = false
        // do not check rotation heavily
        if (SystemClock.uptimeMillis() > nextCheck) {
            // we allow a check at most every 1 second
            nextCheck = SystemClock.uptimeMillis() + 1000
            try {
                // Maps 0°, 90°, 180° and 270° to the codes 3, 1, 4 and 2; any other value falls
                // back to 3, like 0°. If reading fails, the old value stays and no change is
                // reported.
                AppState.rotation =  when (display.rotation) {
                    Surface.ROTATION_0 -> 3
                    Surface.ROTATION_90 -> 1
                    Surface.ROTATION_180 -> 4
                    Surface.ROTATION_270 -> 2
                    else -> 3
                }
            } catch (e : Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // check if last rotation is now the current rotation
            if (AppState.rotation != lastRotation) changed = true
            // update new rotation
            lastRotation = AppState.rotation
        }
        // Calls within the one-second window return false even if the display has turned, and the
        // change is reported by the first call after the window.
        return changed
    }
}
