/*
 * Draws a toolbar strip with a back icon at the left margin, a title to its right, and an optional
 * background color, bottom shadow and bottom divider. All drawing objects and the touch area are
 * built in onDraw from the measured size and then painted in a fixed order, with the ripple last.
 * A tap that goes down and up inside the enlarged area around the icon starts the ripple. The
 * listener's onClick runs from the ripple's draw callback, not from the touch handler.
 */
package com.drasania.fire.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drasania.fire.R
import com.drasania.fire.drawing.Divider
import com.drasania.fire.drawing.Ripple
import com.drasania.fire.drawing.ShadowDrawable
import com.drasania.fire.drawing.TextDrawable

class SmallToolbarView(c: Context, set: AttributeSet? = null, i: Int = 0)
    : View(c, set, i) {

    constructor(c: Context, set: AttributeSet?) : this(c, set, 0)

    private var lastWidth: Int = 0
    private var lastHeight: Int = 0

    private var pressed: Boolean = false
    private var initialized: Boolean = false
    var listener: ClickListener? = null

    private var background: Divider? = null
    private var shadow: ShadowDrawable? = null
    private var divider: Divider? = null
    /**
     * Recomputed from color at each rebuild, so only a color set before then takes effect.
     */
    private var hasColor = true

    private lateinit var textDraw : TextDrawable
    private lateinit var clickArea : RectF
    private lateinit var back: VectorDrawableCompat
    private lateinit var ripple: Ripple

    var text = ""
    var useShadow = false
    var useDivider = false
    var color = R.color.transparent
    var leftMargin = 0

    fun interface ClickListener {
        fun onClick()
    }

    init {
        if (set != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.SmallToolbarView)
            val s = ta.getString(R.styleable.SmallToolbarView_stvText)
            if(s != null) {
                text = s
            }
            useShadow = ta.getBoolean(R.styleable.SmallToolbarView_stvUseShadow, false)
            useDivider = ta.getBoolean(R.styleable.SmallToolbarView_stvUseDivider, false)
            leftMargin = ta.getDimensionPixelSize(R.styleable.SmallToolbarView_stvLeftMargin, 0)
            ta.recycle()
        }
    }

    /**
     * Valid only after the first onDraw, since ripple is lateinit and assigned there.
     */
    fun isRippleRunning() = ripple.isActive()

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing objects are rebuilt whenever the width changes
        if(lastWidth != width){
            lastWidth = width
            lastHeight = height

            hasColor = color != R.color.transparent

            // The background covers the top 93% of the height, leaving the bottom band for the
            // shadow.
            if(hasColor) {
                background = Divider(
                    context, RectF(
                        0f, 0f,
                        lastWidth.toFloat(),
                        lastHeight.toFloat() * .93f
                    ), color
                )
            }

            if(useShadow) {
                shadow = ShadowDrawable(
                    context, RectF(
                        0f, lastHeight * .93f,
                        lastWidth.toFloat(),
                        lastHeight.toFloat()
                    ),
                    intArrayOf(
                        R.color.st1,
                        R.color.st2,
                        R.color.st3,
                        R.color.st4
                    ),
                    false
                )
            }

            // A 2 px strip on the bottom edge, overlapping the shadow band when both are enabled.
            if(useDivider){
                divider = Divider(context, RectF(
                    0f, lastHeight.toFloat() - 2,
                    lastWidth.toFloat(), lastHeight.toFloat()),
                    R.color.divider)
            }

            // The create result is asserted non-null, so a missing drawable throws here.
            back = VectorDrawableCompat.create(context.resources,
                R.drawable.back, null)!!

            val h = lastHeight * .5f
            // The icon is scaled to half the view height with its aspect ratio kept. A 24 by 24
            // icon in a 112 px tall view gets h = 56 and w = 56, with bounds from top 28 to bottom
            // 84.
            val w = back.intrinsicWidth * h / back.intrinsicHeight

            back.setBounds(leftMargin, (lastHeight * .5f - h * .5f).toInt(),
                (leftMargin + w).toInt(),
                (lastHeight * .5f + h * .5f).toInt())

            clickArea = RectF(
                back.bounds.left.toFloat(),
                back.bounds.top.toFloat(),
                back.bounds.right.toFloat(),
                back.bounds.bottom.toFloat()
            )

            // Enlarge the touch area around the back icon
            val clickExt = clickArea.height() * .3f
            // In that example clickExt is 16.8, so the area widens by 33.6 on each side and grows
            // 16.8 up and down, to about 123 by 90 px.
            clickArea.left -= clickExt * 2.0f
            clickArea.right += clickExt * 2.0f
            clickArea.top -= clickExt
            clickArea.bottom += clickExt

            // Zero radii match the square click area.
            ripple = Ripple(context, clickArea, R.color.rippleNeutral, 0f, 0f)

            // The title is 75% of the icon height (42 px in the example) and starts 70% of the
            // icon width past the icon's right edge, at x = 95.2 with a zero left margin, and is
            // vertically centered.
            textDraw = TextDrawable(context,
                arrayOf(text),
                h * .75f,
                R.color.spaceBarText,
                back.bounds.right.toFloat() + back.bounds.width() * .7f,
                lastHeight * .5f,
                false,
                true)

            initialized = true
        }

        // A zero width never triggers the rebuild, so this guard waits until objects exist. The !!
        // reads rely on useDivider and useShadow not being switched on after the rebuild.
        if(lastWidth != 0) {
            if(hasColor) {
                background!!.draw(canvas)
            }
            if(useDivider){
                divider!!.draw(canvas)
            }
            if(useShadow) {
                shadow!!.draw(canvas)
            }
            textDraw.draw(canvas)
            back.draw(canvas)
            // Drawn after the icon so the ripple lies on top, and this callback is the only place
            // onClick is called.
            ripple.draw(canvas, this) {
                listener?.onClick()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(initialized && event != null) {
            when (event.action and MotionEvent.ACTION_MASK){
                MotionEvent.ACTION_DOWN -> {
                    // A press arms only when no ripple is running and the touch lands in the
                    // enlarged area, so repeated taps during a ripple do nothing.
                    pressed = false
                    if(!ripple.isActive())
                        if(clickArea.contains(event.x, event.y)){
                            pressed = true
                        }
                }

                MotionEvent.ACTION_UP -> {
                    if(pressed){
                        if(clickArea.contains(event.x, event.y)){
                            // The ripple is centered on the click area, not on the touch point.
                            ripple.setCenter(clickArea.centerX(), clickArea.centerY())
                            ripple.setActive(true)
                            pressed = false
                            invalidate()
                        }
                    }
                }
            }
        }
        // All events are consumed, and moves and cancels are ignored, so a press released outside
        // the area does nothing.
        return true
    }
}
