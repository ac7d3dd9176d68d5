/*
 * Watches the music stream volume through repeated calls to monitorVolume and calls the given
 * turnOffMusic once the volume has stayed below 3% of maximum for more than 20 seconds. A
 * four-state machine samples the volume, then waits one second in a ramp or hold state before
 * sampling again. currentState and the two deadlines persist between calls. Any exception disables
 * the watcher for good, and resetState sends it back to idle.
 */
package app.fire.support

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MusicVolumeWatcher(context: Context) {
    /**
     * Left uninitialized if getSystemService throws; enabled is then false, so monitorVolume never
     * reaches it.
     */
    private lateinit var audioManager: AudioManager
    private var maxVolume: Int = 0
    private val idleState = 0
    private val duckedState = 1
    private val rampState = 2
    private val holdState = 3
    private var currentState = idleState
    private var fadeDeadline = 0L
    private var restoreDeadline = 0L
    /**
     * Once false it never turns true again for this instance.
     */
    private var enabled = true

    init {
        try {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            enabled = true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            enabled = false
        }
    }

    fun monitorVolume(turnOffMusic: () -> Unit) {
        if (!enabled) return
        try {
            // Calls turnOffMusic once the music volume has stayed near zero for 20 seconds
            when (currentState) {
                // A first low sample starts the 20 s window. Example: with maxVolume 15 only
                // volume 0 counts, since 1/15 ≈ 0.067 is not below 0.03.
                idleState -> {
                    fadeDeadline = SystemClock.uptimeMillis() + 1000
                    currentState = rampState

                    val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                    if (volume / maxVolume < 0.03f) {
                        restoreDeadline = SystemClock.uptimeMillis() + 20000
                        currentState = duckedState
                    }
                }
                // Moves to hold in every case, so after a sample the next one waits at least one
                // second.
                duckedState -> {
                    fadeDeadline = SystemClock.uptimeMillis() + 1000
                    currentState = holdState

                    val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                    if (volume / maxVolume < 0.03f) {
                        if (SystemClock.uptimeMillis() > restoreDeadline) {
                            // Resets to idle after firing, so a further call needs a fresh 20 s
                            // window of low volume.
                            turnOffMusic()
                            currentState = idleState
                        }
                    } else {
                        // Volume rose, so the window is dropped; the next idle sample restarts it.
                        currentState = idleState
                    }
                }
                rampState -> {
                    if (SystemClock.uptimeMillis() > fadeDeadline) {
                        currentState = idleState
                    }
                }
                holdState -> {
                    if (SystemClock.uptimeMillis() > fadeDeadline) {
                        currentState = duckedState
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            enabled = false
        }
    }

    /**
     * Deadlines are left as they are, since idle overwrites both before using them.
     */
    fun resetState() {
        currentState = idleState
    }
}
