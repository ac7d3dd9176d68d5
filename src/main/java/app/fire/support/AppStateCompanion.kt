/*
 * Gives the state held in AppState a second access point: every property is a custom getter, and
 * setter where writable, that reads or writes the matching AppState field, so it keeps no copy of
 * its own. A value written here is at once visible to code that uses AppState directly, and the
 * reverse. Read-only members (active, supportsNougat, the reset flag arrays, key names, count)
 * expose only getters. The only logic of its own is clearPopups, which dismisses and forgets the
 * shared popup windows.
 */
package app.fire.support

import android.widget.PopupWindow
import preview.PreviewCallback

object AppStateCompanion {
    val active: Boolean
        get() = AppState.active

    val supportsNougat: Boolean
        get() = AppState.supportsNougat

    var wallpaperLaunched: Boolean
        get() = AppState.wallpaperLaunched
        set(value) {
            AppState.wallpaperLaunched = value
        }

    /**
     * Returns the same array instance, not a copy, so element writes here change AppState's flags.
     */
    val soundResetFlags: BooleanArray
        get() = AppState.soundResetFlags

    val flashResetFlags: BooleanArray
        get() = AppState.flashResetFlags

    val fireworkResetFlags: BooleanArray
        get() = AppState.fireworkResetFlags

    var callback: PreviewCallback?
        get() = AppState.callback
        set(value) {
            AppState.callback = value
        }

    var counter: Int
        get() = AppState.counter
        set(value) {
            AppState.counter = value
        }

    var mode: String
        get() = AppState.mode
        set(value) {
            AppState.mode = value
        }

    var rotation: Int
        get() = AppState.rotation
        set(value) {
            AppState.rotation = value
        }

    var width: Int
        get() = AppState.width
        set(value) {
            AppState.width = value
        }

    var height: Int
        get() = AppState.height
        set(value) {
            AppState.height = value
        }

    var scale: Int
        get() = AppState.scale
        set(value) {
            AppState.scale = value
        }

    /**
     * ResizeMonitor compares the live surface height with this value to decide that the surface
     * has been lost.
     */
    var screenHeight: Int
        get() = AppState.screenHeight
        set(value) {
            AppState.screenHeight = value
        }

    var previewing: Boolean
        get() = AppState.previewing
        set(value) {
            AppState.previewing = value
        }

    var loading: Boolean
        get() = AppState.loading
        set(value) {
            AppState.loading = value
        }

    var paused: Boolean
        get() = AppState.paused
        set(value) {
            AppState.paused = value
        }

    var offset: Int
        get() = AppState.offset
        set(value) {
            AppState.offset = value
        }

    /**
     * WallpaperPicker sets this to the current uptime plus 2500 ms each time it launches a picker.
     */
    var deadline: Long
        get() = AppState.deadline
        set(value) {
            AppState.deadline = value
        }

    fun ignoreHidden(flag: Boolean) {
        AppState.ignoreHidden(flag)
    }

    fun ignoreOverlay(flag: Boolean) {
        AppState.ignoreOverlay(flag)
    }

    fun ignoreCallback(tracker: Triple<Int, String, String>?) {
        AppState.ignoreCallback(tracker)
    }

    fun ignoreSwitch(flag: Boolean) {
        AppState.ignoreSwitch(flag)
    }

    /**
     * Popups that are not showing are removed from the list without a dismiss call; showing ones
     * are dismissed first.
     */
    fun clearPopups() {
        for (popup in AppState.popups) {
            if (popup != null && popup.isShowing) {
                popup.dismiss()
            }
        }
        // Clearing after the loop, not inside it, avoids changing the list while it is being
        // iterated, which would throw ConcurrentModificationException.
        AppState.popups.clear()
    }

    /**
     * When true, ResizeMonitor.onSurfaceChanged skips its close-the-app path and drops back to
     * idle.
     */
    var empty: Boolean
        get() = AppState.empty
        set(value) {
            AppState.empty = value
        }

    var title: String
        get() = AppState.title
        set(value) {
            AppState.title = value
        }

    /**
     * Returns the live list, so windows added through it are the ones clearPopups later dismisses.
     */
    val popups: MutableList<PopupWindow>
        get() = AppState.popups

    val newPicsKey: String
        get() = AppState.newPicsKey

    val dialogMessageKey: String
        get() = AppState.dialogMessageKey

    val clearNotificationsKey: String
        get() = AppState.clearNotificationsKey

    val count: Int
        get() = AppState.count
}
