/*
 * Holds the process-wide mutable state as one Kotlin object: preview and loading flags, surface
 * dimensions, timing deadlines, popup windows and preference key names. AppStateCompanion forwards
 * to these fields, ResizeMonitor reads screenHeight and empty, and WallpaperPicker writes
 * deadline, so they all share one copy.
 */
package app.fire.support

import android.os.Build
import android.widget.PopupWindow
import preview.PreviewCallback

object AppState {
    val active: Boolean = false
    var wallpaperLaunched = false
    /**
     * The array references are fixed, but each two-element array's entries can still be rewritten
     * by any holder, including through AppStateCompanion's getters.
     */
    val soundResetFlags = booleanArrayOf(false, false)
    val flashResetFlags = booleanArrayOf(false, false)
    val fireworkResetFlags = booleanArrayOf(false, false)

    var callback: PreviewCallback? = null
    var counter = 0
    var mode: String = "basic"
    var title: String = "Wallpaper"
    var rotation = 3

    /**
     * Evaluated once, when the object is first touched, from the running device's SDK level
     * (Nougat or newer).
     */
    val supportsNougat: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    var width = 0
    var height = 0
    var scale = 0
    var screenHeight = 0
    var previewing = false
    var loading = false
    var paused = false
    var offset = 0
    var deadline = 0L
    var packId = 0
    var backgroundMode = 0
    var dataFailedBefore = false

    val newPicsKey = "mNewPics"
    val dialogMessageKey = "mDialogMessage"
    val clearNotificationsKey = "mClearNotifications"

    val popups = mutableListOf<PopupWindow>()

    val count: Int = 0

    var empty: Boolean = false

    fun ignoreHidden(flag: Boolean) {
        // The value is not stored.
    }

    fun ignoreOverlay(flag: Boolean) {
        // The value is not stored.
    }

    fun ignoreCallback(tracker: Triple<Int, String, String>?) {
        // The value is not stored.
    }

    fun ignoreSwitch(flag: Boolean) {
        // The value is not stored.
    }
}
