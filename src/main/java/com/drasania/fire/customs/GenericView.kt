/*
 * Draws a rounded two-colour button whose fill colour and size are animated between the on and off
 * states. onDraw caches a TextDrawable and the background rect, and rebuilds them when the width
 * changes or when setButtonText clears the cache. The fill colour and scale that onDraw reads are
 * written by the animator that animateTo starts. The animator field also works as the busy flag:
 * it is non-null from animateTo until that animation ends. Touch turns a down followed by an up
 * inside the bounds into performClick, which notifies the ClickListener before the framework's own
 * click handling.
 */
package com.drasania.fire.customs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.drasania.fire.R
import com.drasania.fire.drawing.TextDrawable
import kotlin.math.PI
import kotlin.math.sin

/**
 * A two-state button: a pill in the on or off colour with a centred label (android:text, else
 * "OK"). A tap calls onClick. setStateOn/setStateOff start animating to that state and call
 * onStateChanged with the flag given while the view still counts as animating; setStateOff
 * without a flag (or with false) stays silent.
 */
class GenericView(c: Context, set: AttributeSet? = null, i: Int = 0)
    : View(c, set, i) {

    constructor(c: Context, set: AttributeSet?) : this(c, set, 0)

    private var listener: ClickListener? = null
    private var animator: ValueAnimator? = null
    private var textDraw: TextDrawable? = null
    /**
     * The width that the cached rect and label were built for. It is 0 until the view has been
     * drawn with a size, and onDraw paints nothing while it is 0.
     */
    private var lastWidth = 0
    private var pressed = false
    private var scale = 1f
    /**
     * Both colours are resolved once, at construction.
     */
    private val onColor = ContextCompat.getColor(context, R.color.darkButtons)
    private val offColor = ContextCompat.getColor(context, R.color.passiveButtons)
    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = offColor }
    private val backRect = RectF()

    /**
     * Set at the start of animateTo, before the colour has finished moving.
     */
    var isStateOn = false
        private set
    var text = "OK"
        private set
    /**
     * True once the view has a size.
     */
    var viewActivated = false
        private set

    interface ClickListener {
        fun onClick()
        fun onStateChanged(checked: Boolean)
    }

    init {
        if (set != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.GenericView)
            // Without the attribute, the default label stays.
            ta.getString(R.styleable.GenericView_android_text)?.let { text = it }
            ta.recycle()
        }
    }

    fun setListener(l: ClickListener) {
        listener = l
    }

    fun setButtonText(text: String) {
        this.text = text
        // Clearing the cache makes the next onDraw rebuild the label at the current size.
        textDraw = null
        invalidate()
    }

    fun isAnimating(): Boolean = animator != null

    fun setStateOn(flag: Boolean) {
        animateTo(true) { listener?.onStateChanged(flag) }
    }

    fun setStateOff(flag: Boolean = false) {
        animateTo(false) { if (flag) listener?.onStateChanged(flag) }
    }

    /**
     * The state changes at once and [onChange] runs once the animation has started; the colour
     * follows in 250 ms while the pill dips to 92 %. A new call drops the running animation.
     */
    private fun animateTo(on: Boolean, onChange: () -> Unit) {
        // Listeners are removed before cancel so that the cancelled animator's onAnimationEnd
        // cannot null out the field that the new animator is about to take.
        animator?.removeAllListeners()
        animator?.cancel()
        isStateOn = on
        // Starts from the colour showing now, so a reversal in mid-animation blends on from the
        // partial colour instead of jumping.
        val from = backPaint.color
        val to = if (on) onColor else offColor
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250
            addUpdateListener {
                backPaint.color = ArgbEvaluator().evaluate(it.animatedFraction, from, to) as Int
                // For example, fraction 0.25 gives 1 - 0.08 × 0.707 ≈ 0.943. The scale is 1 again
                // at both ends.
                scale = 1f - .08f * sin(PI.toFloat() * it.animatedFraction)
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                }
            })
            start()
        }
        onChange()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewActivated = w > 0 && h > 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only the width is compared. A change of height alone keeps the old rect and text size
        // until the width changes or setButtonText runs.
        if (lastWidth != width || textDraw == null) {
            lastWidth = width
            backRect.set(0f, 0f, width.toFloat(), height.toFloat())
            // The text is 34 % of the view height, centred on the view; a 100 px tall button gets
            // 34 px text.
            textDraw = TextDrawable(context, arrayOf(text), height * .34f, R.color.sbText, width * .5f, height * .5f)
        }
        if (lastWidth != 0) {
            canvas.save()
            // Scaling about the centre keeps the pill centred while it dips.
            canvas.scale(scale, scale, width * .5f, height * .5f)
            // A corner radius of half the height makes both ends fully round.
            canvas.drawRoundRect(backRect, height * .5f, height * .5f, backPaint)
            textDraw?.draw(canvas)
            canvas.restore()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                // A new press is ignored while the button is animating.
                MotionEvent.ACTION_DOWN -> if (!isAnimating()) pressed = true

                MotionEvent.ACTION_UP -> {
                    // The release must land inside the bounds, edges included. Lifting the finger
                    // after sliding off the view gives no click.
                    if (pressed && event.x >= 0 && event.y >= 0 && event.x <= width && event.y <= height) {
                        performClick()
                    }
                    pressed = false
                }

                MotionEvent.ACTION_CANCEL -> pressed = false
            }
        }
        // Returning true for every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true
    }

    override fun performClick(): Boolean {
        // The listener runs before super, which then fires any OnClickListener and the
        // accessibility click event.
        listener?.onClick()
        return super.performClick()
    }
}
