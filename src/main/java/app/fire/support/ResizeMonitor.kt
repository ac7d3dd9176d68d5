/*
 * Debounces size changes of a libGDX surface by comparing the size passed in with the last known
 * Gdx.graphics size. A swap of roughly width and height is treated as rotation and reported at
 * once; other changes wait 500 ms and call sizeChanged only if the size still differs.
 * onSurfaceChanged also treats a zero height, or one equal to AppStateCompanion.screenHeight, as a
 * lost surface. If that persists for 2 s, it broadcasts closeApp and exits. Both methods share
 * state, deadline and the cached size.
 */
package app.fire.support

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.badlogic.gdx.Gdx
import kotlin.system.exitProcess

class ResizeMonitor {
    private var state = 0
    private var deadline = 0L
    private var lastHeight = 0
    private var lastWidth = 0

    fun onSurfaceChanged(
        context: Context,
        height: Int,
        width: Int,
        sizeChanged: () -> Unit,
        rotation: () -> Unit
    ) {
        // Only positive sizes are cached, so a zero-size surface keeps the last good values for
        // comparison.
        if (Gdx.graphics.height > 0) lastHeight = Gdx.graphics.height
        if (Gdx.graphics.width > 0) lastWidth = Gdx.graphics.width

        // 0: idle, 1: waiting for the new size to settle, 2: surface lost, the app closes once the deadline passes
        when (state) {
            0 -> {
                // Skipped while AppStateCompanion.empty is true, so an empty state falls through
                // to the size checks.
                if ((Gdx.graphics.height < 1 || lastHeight == AppStateCompanion.screenHeight) && !AppStateCompanion.empty) {
                    deadline = SystemClock.uptimeMillis() + 2000
                    state = 2
                } else if (height != lastHeight || width != lastWidth) {
                    // Example: last 1080 wide × 1920 high, new height 1080 and width 1920 give
                    // 1080 > 972 and 1920 > 1728, so rotation. A new height of 1200 at width 1080
                    // fails 1080 > 1728 and is debounced.
                    if (height > lastWidth * 0.9f && width > lastHeight * 0.9f) {
                        rotation()
                    } else {
                        deadline = SystemClock.uptimeMillis() + 500
                        state = 1
                    }
                }
            }
            1 -> {
                if (Gdx.graphics.height < 1 || lastHeight == AppStateCompanion.screenHeight) {
                    deadline = SystemClock.uptimeMillis() + 2000
                    state = 2
                } else if (height == lastHeight && width == lastWidth) {
                    // Size returned to the cached one within the wait, so the pending change is
                    // cancelled without a callback.
                    state = 0
                } else if (SystemClock.uptimeMillis() > deadline) {
                    sizeChanged()
                    state = 0
                }
            }
            2 -> {
                if (Gdx.graphics.height < 1 || lastHeight == AppStateCompanion.screenHeight) {
                    if (!AppStateCompanion.empty) {
                        if (SystemClock.uptimeMillis() > deadline) {
                            AppStateCompanion.loading = false
                            val intent = Intent(context.packageName + ".closeApp")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                            exitProcess(0)
                        }
                        // Stays in state 2 until the 2 s deadline passes, re-checking on each
                        // call.
                        return
                    } else {
                        state = 0
                    }
                } else {
                    state = 0
                }
            }
        }
    }

    /**
     * Like onSurfaceChanged without the lost-surface handling: it caches any non-zero Gdx size,
     * and a cached height of 0 counts as matching. States 0 and 1 carry the same rotation shortcut
     * and 500 ms debounce.
     */
    fun checkStability(
        height: Int,
        width: Int,
        sizeChanged: () -> Unit,
        rotation: () -> Unit
    ) {
        if (Gdx.graphics.height != 0) lastHeight = Gdx.graphics.height
        if (Gdx.graphics.width != 0) lastWidth = Gdx.graphics.width
        
        when (state) {
            0 -> {
                // Nothing changed, so no deadline is armed and the state stays idle.
                if ((lastHeight == 0 || height == lastHeight) && width == lastWidth) return
                if (height > lastWidth * 0.9f && width > lastHeight * 0.9f) {
                    rotation()
                    return
                }
                deadline = SystemClock.uptimeMillis() + 500
                state = 1
            }
            1 -> {
                if ((lastHeight == 0 || height == lastHeight) && width == lastWidth) {
                    state = 0
                } else if (SystemClock.uptimeMillis() > deadline) {
                    sizeChanged()
                    state = 0
                }
            }
        }
    }
}
