/*
 * Draws a rounded button that fills the view, with a centered one-line label and a ripple overlay,
 * and reports taps to a ClickListener. The init block reads the label, colors and size fractions
 * from XML attributes, and onDraw turns them into drawing objects sized to the view before
 * painting them. A press that goes down and comes back up inside the view calls onClick at once.
 * The ripple runs only when startRipple is called, and the ripple's draw callback relays
 * onRippleEnd.
 */
package com.drasania.fire.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.drasania.fire.R
import com.drasania.fire.drawing.Divider
import com.drasania.fire.drawing.Ripple
import com.drasania.fire.drawing.TextDrawable

class SimpleTextButton(c: Context, set: AttributeSet? = null, i: Int = 0)
    : View(c, set, i) {

    constructor(c: Context, set: AttributeSet?) : this(c, set, 0)

    private lateinit var mainBack: Divider
    private var textDraw : TextDrawable? = null

    private lateinit var clickArea : RectF
    private lateinit var ripple: Ripple
    private var backRadius: Float = 0f

    var radius: Float = 0f

    private var lastWidth: Int = 0
    private var lastHeight: Int = 0

    private var pressed: Boolean = false
    private var initialized: Boolean = false

    private var listener: ClickListener? = null

    var backColor = R.color.sbBack
    var textColor = R.color.sbText
    var text = ""
    /**
     * Label size as a fraction of the view height: .34 on a 100 px tall view gives a 34 px label.
     */
    var textSize = .34f

    interface ClickListener {
        fun onClick()
        fun onRippleEnd()
    }

    init {
        if (set != null) {
            val ta = context.obtainStyledAttributes(set, R.styleable.SimpleTextButton)
            // The label must be set in XML. A missing value throws here.
            text = ta.getString(R.styleable.SimpleTextButton_stbTextLabel)!!
            backColor = ta.getResourceId(R.styleable.SimpleTextButton_stbBackColor, backColor)
            textColor = ta.getResourceId(R.styleable.SimpleTextButton_stbTextColor, textColor)
            radius = ta.getFloat(R.styleable.SimpleTextButton_stbRadius, 0f)
            textSize = ta.getFloat(R.styleable.SimpleTextButton_stbTextSize, .34f)
            ta.recycle()
        }
    }

    /**
     * Needs a completed first onDraw, because ripple and clickArea are lateinit and assigned
     * there.
     */
    fun startRipple(){
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setActive(true)
        invalidate()
    }

    val isRippleRunning: Boolean
        get() = ripple.isActive()

    fun setListener(l: ClickListener?) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // Drawing objects are rebuilt whenever the width changes
        if(lastWidth != width){
            lastWidth = width
            lastHeight = height

            val sizes = RectF(0f, 0f,
                lastWidth.toFloat(),
                lastHeight.toFloat())

            // A 100 px tall view with radius .2 gets 20 px corners, and the ripple takes the same
            // value so it matches the background shape.
            backRadius = sizes.height()*radius

            mainBack = Divider(context, sizes, backColor, backRadius)

            clickArea = RectF(0f,0f,
                lastWidth.toFloat(),
                lastHeight.toFloat())

            textDraw = TextDrawable(context, arrayOf(text),
                lastHeight * textSize,
                textColor,
                lastWidth * .5f,
                lastHeight * .5f)

            ripple = Ripple(
                context,
                mainBack.getRect(),
                R.color.rippleNeutral,
                backRadius,
                backRadius
            )

            initialized = true
        }

        // A zero width never triggers the rebuild, since lastWidth starts at 0, so this guard
        // skips drawing while mainBack and ripple are unassigned.
        if(lastWidth != 0) {
            mainBack.drawRounded(canvas)
            textDraw?.draw(canvas)
            ripple.draw(canvas, this) {
                listener?.onRippleEnd()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(initialized && event != null) {
            when (event.action and MotionEvent.ACTION_MASK){
                MotionEvent.ACTION_DOWN -> {
                    // Each new press starts unarmed and arms only if no ripple is running, so taps
                    // during a ripple are ignored.
                    pressed = false
                    if(!ripple.isActive())
                        if(clickArea.contains(event.x, event.y)){
                            pressed = true
                        }
                }

                MotionEvent.ACTION_UP -> {
                    if(pressed){
                        if(clickArea.contains(event.x, event.y)){
                            listener?.onClick()
                            pressed = false
                        }
                    }
                }
            }
        }
        // Every event is consumed, and moves and cancels are not handled, so pressed stays set
        // until the next down or a successful up.
        return true
    }

     fun setButtonText(txt: String) {
         if(text != txt) {
             text = txt
             textDraw = null
             // This uses the last measured size, so before the first draw the label has zero size,
             // and the first onDraw replaces it with one built from the updated text.
             textDraw = TextDrawable(
                 context, arrayOf(text),
                 lastHeight * textSize,
                 textColor,
                 lastWidth * .5f,
                 lastHeight * .5f
             )
             invalidate()
         }
    }
}
