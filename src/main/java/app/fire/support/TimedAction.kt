package app.fire.support

import android.os.SystemClock

class TimedAction {
    private var deadline = 0L
    private var state = 0

    fun runAfterDelay(timePassed: () -> Unit) {
        // The first call arms a one-second timer; a later call after it expires runs timePassed
        when (state) {
            0 -> {
                deadline = SystemClock.uptimeMillis() + 1000
                state = 1
            }

            1 -> {
                if (SystemClock.uptimeMillis() > deadline) {
                    // After firing it resets, so the next call arms a fresh second instead of
                    // firing again.
                    timePassed()
                    deadline = 0L
                    state = 0
                }
            }
        }
    }
}
