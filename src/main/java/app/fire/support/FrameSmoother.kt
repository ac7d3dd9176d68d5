package app.fire.support

import android.os.SystemClock

class FrameSmoother {
    private var lastFrameTime = 0L
    private var frameDelta = 16
    private var scale = 1.0f

    fun smoothFrameScale(): Float {
        // Smoothed ratio of the frame time to 16 ms
        val time = SystemClock.uptimeMillis()
        // On the first call lastFrameTime is 0, so the delta is huge and is clamped to 32.
        frameDelta = (time - lastFrameTime).toInt()
        
        // Clamp the frame time to 8..32 ms
        lastFrameTime = time
        if (frameDelta < 8) frameDelta = 8
        if (frameDelta > 32) frameDelta = 32
        
        // Exponential moving average
        scale = scale * 0.96f + frameDelta * 0.04f / 16.0f
        // Each call moves the scale 4% toward delta/16, bounded to 0.5..2.0. A 32 ms frame from
        // 1.0 gives 0.96 + 0.08 = 1.04.
        return scale
    }
}
