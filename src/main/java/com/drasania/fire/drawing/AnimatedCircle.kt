/*
 * Holds the knob's current rect and target rect and draws the knob at the current one. The owning
 * view drives the motion: after setAnimating(true) takes a snapshot of the starting rect and time,
 * the view calls update once per frame. update interpolates linearly from that snapshot to the
 * target and keeps invalidating until the time is up. setCenterX slides both rects sideways
 * together, so a pending target stays in step with a drag. The target is the caller's own RectF,
 * held by reference, so any edit to it moves where the knob goes.
 */
package com.drasania.fire.drawing

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View
import androidx.core.content.res.ResourcesCompat
import java.io.IOException

/**
 * The knob of a toggle or slider: a circle filled with colors[0] and ringed with colors[1], over a
 * shadow image from the assets at shadowPath. shadowPlace gives where the knob sits in that image:
 * its centre as fractions of the image width and height, then the knob diameter as fractions of
 * the image width and height. A missing image draws no shadow. setAnimating(true) moves the knob
 * from where it is to the target rect in DURATION ms, one step per update.
 */
class AnimatedCircle(
    view: View,
    start: RectF,
    private val target: RectF,
    colors: IntArray,
    shadowPath: String,
    private val shadowPlace: FloatArray
) {

    private val resources = view.resources
    /**
     * These are copies, so later edits to the caller's start rect have no effect.
     */
    private val current = RectF(start)
    private val animationStart = RectF(start)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val shadowBounds = RectF()
    /**
     * Decoded once, at construction. An IOException, such as a missing asset, leaves it null.
     */
    private val shadow: Bitmap? = try {
        view.context.assets.open(shadowPath).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }
    private var highlighted = false
    private var animating = false
    private var startTime = 0L

    init {
        setColors(colors)
    }

    fun setColors(colors: IntArray) {
        // The entries are colour resource ids: index 0 is the fill and index 1 is the ring.
        fillPaint.color = ResourcesCompat.getColor(resources, colors[0], null)
        ringPaint.color = ResourcesCompat.getColor(resources, colors[1], null)
        haloPaint.color = fillPaint.color
        // Alpha is set after the colour because assigning a colour replaces the alpha too. 0x40
        // out of 0xFF makes the halo about a quarter opaque.
        haloPaint.alpha = 0x40
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun isAnimating(): Boolean = animating

    fun setAnimating(animating: Boolean) {
        this.animating = animating
        // The snapshot means a restart in mid-move continues from where the knob is, instead of
        // jumping back.
        animationStart.set(current)
        startTime = SystemClock.uptimeMillis()
    }

    /**
     * The rect the knob moves to; callers change it in place before setAnimating(true).
     */
    fun getTargetRect(): RectF = target

    /**
     * Moves the knob, and its target, so its centre is at x.
     */
    fun setCenterX(x: Float) {
        current.offset(x - current.centerX(), 0f)
        target.offset(x - target.centerX(), 0f)
    }

    /**
     * One animation step. The step that reaches the target ends the animation and calls
     * onFinished; earlier steps invalidate view for the next one.
     */
    fun update(view: View, onFinished: () -> Unit) {
        if (!animating) return
        // For example, after 50 ms the fraction is 0.25, so each edge is a quarter of the way from
        // the snapshot to the target.
        val fraction = (SystemClock.uptimeMillis() - startTime).toFloat() / DURATION
        if (fraction >= 1f) {
            // Snapping exactly to the target leaves no rounding gap at the end.
            current.set(target)
            animating = false
            onFinished()
        } else {
            current.set(
                animationStart.left + (target.left - animationStart.left) * fraction,
                animationStart.top + (target.top - animationStart.top) * fraction,
                animationStart.right + (target.right - animationStart.right) * fraction,
                animationStart.bottom + (target.bottom - animationStart.bottom) * fraction
            )
        }
        // Also runs on the final step, so the resting position gets drawn.
        view.invalidate()
    }

    fun draw(canvas: Canvas) {
        val radius = current.width() * 0.5f
        shadow?.let {
            // The image is scaled so the knob's diameter takes its stated share. With
            // shadowPlace[2] = 0.5, a 40 px knob draws the image 80 px wide.
            val w = current.width() / shadowPlace[2]
            val h = current.height() / shadowPlace[3]
            shadowBounds.set(0f, 0f, w, h)
            // Shifts the image so that the point at shadowPlace[0], shadowPlace[1] lands on the
            // knob's centre.
            shadowBounds.offset(current.centerX() - shadowPlace[0] * w, current.centerY() - shadowPlace[1] * h)
            canvas.drawBitmap(it, null, shadowBounds, null)
        }
        if (highlighted) canvas.drawCircle(current.centerX(), current.centerY(), radius * 1.5f, haloPaint)
        canvas.drawCircle(current.centerX(), current.centerY(), radius, fillPaint)
        // The stroke is centred on its circle, so a width of 0.12 × radius at 0.94 × radius puts
        // its outer edge exactly at the fill's edge.
        ringPaint.strokeWidth = radius * 0.12f
        canvas.drawCircle(current.centerX(), current.centerY(), radius * 0.94f, ringPaint)
    }

    companion object {
        private const val DURATION = 200L
    }
}
