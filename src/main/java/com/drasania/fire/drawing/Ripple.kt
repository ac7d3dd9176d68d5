/*
 * Draws one frame per call from a clock that setActive starts, so progress depends only on the
 * time elapsed and not on how often it is drawn. The caller only has to keep calling draw. Each
 * frame takes the radius that reaches the farthest corner of bounds, clips to the rounded bounds,
 * and paints the circle larger and fainter as time passes.
 */
package com.drasania.fire.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import androidx.core.content.res.ResourcesCompat
import kotlin.math.hypot
import kotlin.math.max

/**
 * A circle that grows from a centre point until it covers bounds, clipped to bounds with corner
 * radii rx and ry, and fades as it grows. It runs for DURATION ms from setActive(true).
 */
class Ripple(context: Context, private val bounds: RectF, color: Int, private val rx: Float, private val ry: Float) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = ResourcesCompat.getColor(context.resources, color, null)
    }
    /**
     * The colour resource's own alpha, which the fade starts from.
     */
    private val baseAlpha = paint.alpha
    private val clip = Path()
    private var centerX = 0f
    private var centerY = 0f
    private var active = false
    private var startTime = 0L

    fun setCenter(x: Float, y: Float) {
        centerX = x
        centerY = y
    }

    fun setActive(active: Boolean) {
        this.active = active
        // Each call restarts the clock, so activating a running ripple starts it over.
        startTime = SystemClock.uptimeMillis()
    }

    fun setRunning(running: Boolean) = setActive(running)

    fun isActive(): Boolean = active

    fun isRunning(): Boolean = active

    /**
     * Draws the current step and invalidates view for the next one. The draw after DURATION ms
     * stops the ripple and calls onEnd once.
     */
    fun draw(canvas: Canvas, view: View, onEnd: () -> Unit) {
        if (!active) return
        val fraction = (SystemClock.uptimeMillis() - startTime).toFloat() / DURATION
        if (fraction >= 1f) {
            active = false
            // The frame that finds the time up draws nothing.
            onEnd()
            return
        }
        // The radius reaches the farthest corner of bounds at the end.
        val maxRadius = max(
            max(hypot(centerX - bounds.left, centerY - bounds.top), hypot(bounds.right - centerX, centerY - bounds.top)),
            max(hypot(centerX - bounds.left, bounds.bottom - centerY), hypot(bounds.right - centerX, bounds.bottom - centerY))
        )
        clip.reset()
        clip.addRoundRect(bounds, rx, ry, Path.Direction.CW)
        // Alpha falls to 40 % of baseAlpha by the end; at fraction 0.5 it is 70 %.
        paint.alpha = (baseAlpha * (1f - fraction * 0.6f)).toInt()
        canvas.save()
        canvas.clipPath(clip)
        // The radius starts at 20 % of maxRadius and grows linearly; at fraction 0.5 it is 60 %.
        canvas.drawCircle(centerX, centerY, maxRadius * (0.2f + 0.8f * fraction), paint)
        canvas.restore()
        view.invalidate()
    }

    companion object {
        const val DURATION = 300L
    }
}
