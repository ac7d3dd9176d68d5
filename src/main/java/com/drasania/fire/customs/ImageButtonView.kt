/*
 * Draws an icon that can shrink and grow back on a click and carry a ripple, and turns touches
 * into listener calls. placeIcon computes the icon's bounds from the view size and padding, so
 * both setIcon and onSizeChanged call it. onSizeChanged also builds the Ripple for the new size,
 * so a startRipple before the first layout only runs the animator. Two ValueAnimators drive the
 * redraws: clickAnimator writes scale, which onDraw reads, and rippleAnimator only invalidates
 * while the Ripple keeps its own clock. The rippling flag blocks both startRipple and new presses
 * until rippleAnimator ends.
 */
package com.drasania.fire.customs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.drasania.fire.R
import com.drasania.fire.drawing.Ripple
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * An icon button. The icon comes from android:src or setIcon and is fitted, centred, inside the
 * padding. Two ways to use it: with a ClickListener a tap calls onClick, and the caller starts the
 * ripple, whose end calls onRippleEnd; with an OnButtonListener, touch down calls onPress and touch
 * up onRelease. Every tap also goes through performClick, so setOnClickListener works too.
 */
class ImageButtonView(c: Context, set: AttributeSet? = null, i: Int = 0)
    : View(c, set, i) {

    constructor(c: Context, set: AttributeSet?) : this(c, set, 0)

    /**
     * mutate() gives this view its own drawable state, so tinting does not change other drawables
     * loaded from the same resource.
     */
    private var icon: Drawable? = null
    /**
     * The resolved colour, kept so that an icon set later gets the same tint. Null means the icon
     * keeps its own colours.
     */
    private var tint: Int? = null
    private var ripple: Ripple? = null
    /**
     * True from startRipple until rippleAnimator ends.
     */
    private var rippling = false
    private var pressed = false
    private var scale = 1f

    private var listener: ClickListener? = null
    private var buttonListener: OnButtonListener? = null

    val isRippleRunning: Boolean
        get() = rippling

    interface ClickListener {
        fun onClick()
        fun onRippleEnd()
    }

    interface OnButtonListener {
        fun onPress()
        fun onRelease()
    }

    // The icon shrinks by up to 15 % and grows back.
    private val clickAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 200
        addUpdateListener {
            // Fraction 0.5 gives 0.85, and fraction 0.25 gives about 0.894.
            scale = 1f - .15f * sin(PI.toFloat() * it.animatedFraction)
            invalidate()
        }
    }

    private val rippleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // Runs as long as the Ripple's own clock, which is started in the same call.
        duration = Ripple.DURATION
        // Only requests redraws; the ripple's size and fade come from Ripple.draw's own clock.
        addUpdateListener { invalidate() }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // rippling is cleared before onRippleEnd, so the listener may start another ripple
                // from inside the callback.
                rippling = false
                listener?.onRippleEnd()
            }
        })
    }

    init {
        if (set != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.ImageButtonView)
            icon = ta.getDrawable(R.styleable.ImageButtonView_android_src)?.mutate()
            ta.recycle()
        }
    }

    fun setListener(l: ClickListener) {
        listener = l
    }

    fun setOnButtonListener(l: OnButtonListener) {
        buttonListener = l
    }

    fun setIcon(@DrawableRes id: Int) {
        icon = ContextCompat.getDrawable(context, id)?.mutate()
        // A colour set earlier with setColor is applied to the new drawable.
        tint?.let { t -> icon?.let { DrawableCompat.setTint(it, t) } }
        // Bounds are placed again because the new drawable's intrinsic size may differ.
        placeIcon()
        invalidate()
    }

    fun setColor(@ColorRes color: Int) {
        tint = ContextCompat.getColor(context, color)
        icon?.let { DrawableCompat.setTint(it, tint!!) }
        invalidate()
    }

    fun playClickAnimation() {
        clickAnimator.start()
    }

    /**
     * Ignored while a ripple runs, so each ripple ends with one onRippleEnd.
     */
    fun startRipple() {
        if (rippling) return
        rippling = true
        // The ripple always grows from the view's centre, whatever point was touched.
        ripple?.setCenter(width * .5f, height * .5f)
        ripple?.setActive(true)
        rippleAnimator.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        placeIcon()
        // The corner radius is half the shorter side. A 48×48 view gets radius 24, so the ripple
        // is clipped to a circle; a wider view clips it to a pill.
        val radius = min(w, h) * .5f
        // A new Ripple is built on every size change. It starts inactive, so a ripple running at
        // that moment stops drawing, while rippleAnimator still ends and reports as usual.
        ripple = Ripple(context, RectF(0f, 0f, w.toFloat(), h.toFloat()), R.color.rippleNeutral, radius, radius)
    }

    /**
     * Keeps the icon's aspect ratio; an icon without an intrinsic size fills the space.
     */
    private fun placeIcon() {
        // There is nothing to place until an icon exists; setIcon calls this again.
        val d = icon ?: return
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // For example, a 48×48 view with 12 px padding leaves 24×24. A 48×24 icon gives f =
        // min(0.5, 1) = 0.5 and is drawn 24×12, centred.
        val f = if (d.intrinsicWidth > 0 && d.intrinsicHeight > 0)
            min(w / d.intrinsicWidth, h / d.intrinsicHeight) else 0f
        val iw = if (f > 0f) d.intrinsicWidth * f else w
        val ih = if (f > 0f) d.intrinsicHeight * f else h
        val cx = paddingLeft + w * .5f
        val cy = paddingTop + h * .5f
        d.setBounds((cx - iw * .5f).toInt(), (cy - ih * .5f).toInt(), (cx + iw * .5f).toInt(), (cy + ih * .5f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        icon?.let {
            canvas.save()
            // Scaling about the view's centre keeps the shrinking icon centred.
            canvas.scale(scale, scale, width * .5f, height * .5f)
            it.draw(canvas)
            canvas.restore()
        }
        // The end is reported by rippleAnimator, so it comes even when nothing is drawn.
        ripple?.draw(canvas, this) {}
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // A new press is ignored while a ripple is still animating.
                    if (!rippling) {
                        pressed = true
                        buttonListener?.onPress()
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // An up without an accepted down is ignored, so onRelease always follows an
                    // earlier onPress.
                    if (pressed) {
                        // onRelease comes before the click, and also when the finger ends outside
                        // the view.
                        buttonListener?.onRelease()
                        if (event.x >= 0 && event.y >= 0 && event.x <= width && event.y <= height) {
                            performClick()
                        }
                        pressed = false
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture releases the button without clicking.
                    if (pressed) {
                        buttonListener?.onRelease()
                        pressed = false
                    }
                }
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

    override fun performClick(): Boolean {
        listener?.onClick()
        return super.performClick()
    }
}
