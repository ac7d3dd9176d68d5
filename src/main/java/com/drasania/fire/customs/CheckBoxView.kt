/*
 * Draws a toggle with one or two text lines, an optional one-pixel divider along the top, and a
 * rounded track on the right whose circle animates between an off spot and an on spot. All
 * geometry is built in onDraw at the first nonzero width and again whenever the width changes;
 * until then nothing draws and touches are ignored. A tap flips checked, writes it to the attached
 * preference and notifies the listener, while scheduleUpdate pulls an outside preference change in
 * on the next draw.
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
import app.fire.support.AppSettings
import com.drasania.fire.drawing.AnimatedCircle
import com.drasania.fire.drawing.Divider
import com.drasania.fire.drawing.TextDrawable

class CheckBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    View(context, attrs, defStyleAttr)
{
    var checked = false
    var text = arrayOf("","")
    var shadowPath = ""
    var drawDivider = true
    var textSize = 0.22f
    var textMrgLeft = 0
    var textColor = R.color.checkBoxText
    /**
     * Assigning a preference copies its current value into checked straight away.
     */
    var memB: AppSettings.BooleanPref? = null
        set(value) { field = value
            value?.let { checked = it.value } }
    /**
     * The value is read for the current myId, so myId must be set before this property.
     */
    var memMB: AppSettings.BooleanIndexedPref? = null
        set(value) { field = value
            value?.let { checked = it.getValue(myId) } }
    var myId = 0
    private var lastWidth = 0
    private var lastHeight = 0
    private var pressed = false
    private var initialized = false
    private var toggleListener: ToggleListener? = null
    private lateinit var circleBack: Divider
    private lateinit var divider: Divider
    private lateinit var circle: AnimatedCircle
    private lateinit var textDraw: TextDrawable
    private lateinit var clickArea: RectF
    private lateinit var circleOnRect: RectF
    private lateinit var circleOffRect: RectF
    private var pendingMemB = false
    private var pendingMemMB = false
    private val onColors = intArrayOf(R.color.brightButtons, R.color.darkButtons)
    private val offColors = intArrayOf(R.color.pscc, R.color.pscc)
    private val passiveColor = R.color.passiveButtons

    init { if(attrs != null) context.obtainStyledAttributes(attrs, R.styleable.CheckBoxView).run {
        getString(R.styleable.CheckBoxView_chkText1)?.let{ text[0] = it }
        getString(R.styleable.CheckBoxView_chkText2)?.let{ text[1] = it }
        checked = getBoolean(R.styleable.CheckBoxView_chkChecked, false)
        textSize = getFloat(R.styleable.CheckBoxView_chkTextSize,0.22f)
        textMrgLeft = getDimensionPixelSize(R.styleable.CheckBoxView_chkTextMrgLeft,0)
        // The shadow path is required; a missing value makes construction throw.
        shadowPath = getString(R.styleable.CheckBoxView_chkShadowPath)!!
        drawDivider = getBoolean(R.styleable.CheckBoxView_chkDrawDivider, true)
        recycle()
    } }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(lastWidth != width){ lastWidth = width; lastHeight = height
            textDraw = TextDrawable(context, if(text[1]!="") text else arrayOf(text[0]), lastHeight * textSize, textColor, textMrgLeft.toFloat(), 0.5f*lastHeight, false)
            if(drawDivider) divider = Divider(context, RectF(0f,0f, lastWidth.toFloat(), 1f), R.color.divider)
            // With width 400, height 100 and textMrgLeft 20, the track spans x 310 to 380 and y 30
            // to 70, right-aligned inside the text margin.
            circleBack = Divider(context, RectF(lastWidth-textMrgLeft-0.7f*lastHeight, 0.3f*lastHeight, lastWidth-textMrgLeft.toFloat(), 0.7f*lastHeight), passiveColor, 0.2f*lastHeight)
            // The knob radius is a third of the track height, 13.2 in that example; its two
            // centres sit 22% of the track width either side of the track centre, at x 329.6 (off)
            // and 360.4 (on).
            val cR = 0.33f * circleBack.getRect().height()
            circleOnRect = RectF(circleBack.getRect().centerX() + 0.22f * circleBack.getRect().width() - cR,
                                    0.5f * lastHeight - cR,
                                    circleBack.getRect().centerX() + 0.22f * circleBack.getRect().width() + cR,
                                    0.5f * lastHeight + cR )
            circleOffRect = RectF(circleBack.getRect().centerX() - 0.22f * circleBack.getRect().width() - cR,
                                    0.5f * lastHeight - cR,
                                    circleBack.getRect().centerX() - 0.22f * circleBack.getRect().width() + cR,
                                    0.5f * lastHeight + cR )
            // The circle gets copies, so changes made through its rects leave circleOnRect and
            // circleOffRect intact as fixed end positions.
            val sizeOn = RectF().apply { set(circleOnRect) }
            val sizeOff = RectF().apply { set(circleOffRect) }
            val startSize = if(checked) sizeOn else sizeOff
            val colors = if(checked) onColors else offColors
            circle = AnimatedCircle(this, startSize, sizeOn, colors, shadowPath, floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f))
            circle.setHighlighted(checked)
            // The touch target runs from half a track width left of the track to the right edge
            // over the full height, x 275 to 400 in the example.
            clickArea = RectF(circleBack.getRect().left - 0.5f * circleBack.getRect().width(), 0f, lastWidth.toFloat(), lastHeight.toFloat())
            initialized = true
        }
        if(lastWidth != 0) {
            if(drawDivider) divider.draw(canvas)
            textDraw.draw(canvas)
            circleBack.drawRounded(canvas)
            circle.update(this) {
                if(checked) {
                    circle.setColors(onColors)
                    if(checked) circle.setHighlighted(true)
                } else {
                    circle.setColors(offColors)
                }
            }
            circle.draw(canvas)
            // Pending syncs run here because they need the circle and rects, which only exist
            // after the first sized draw.
            if(pendingMemB) updateMemB()
            if(pendingMemMB) updateMemMB()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean { if(initialized && event != null)
        when(event.action and MotionEvent.ACTION_MASK) {
            // A press counts only if it starts inside clickArea while the view is not blocked and
            // the knob is not mid-animation; each new down clears the previous press.
            MotionEvent.ACTION_DOWN -> { pressed = false; if(!blockState) { if(!circle.isAnimating()) if(clickArea.contains(event.x, event.y)) pressed = true } }
            MotionEvent.ACTION_UP -> if(pressed) if(clickArea.contains(event.x, event.y))
                {   circle.getTargetRect().set(if(checked) circleOffRect else circleOnRect)
                    circle.setAnimating(true)
                    checked = !checked
                    if(!checked) circle.setHighlighted(false)
                    // memB takes precedence when both preferences are attached.
                    if(memB != null) memB!!.value = checked else memMB?.setValue(checked, myId)
                    toggleListener?.onToggle()
                    pressed = false
                    invalidate()
                }
        } ; return true
    }
    fun setToggleListener(listener: ToggleListener?) { toggleListener = listener }
    /**
     * Only the first attached preference is flagged; the comparison itself waits for onDraw.
     */
    fun scheduleUpdate() { if(memB!=null) { pendingMemB = true; invalidate() } else if(memMB!=null) { pendingMemMB = true; invalidate() } }
    /**
     * When the stored value differs, the knob animates toward the stored state and checked takes
     * that value; equal values only clear the flag.
     */
    private fun updateMemB() { memB!!.let { if (checked != it.value) {
        circle.getTargetRect().set(if(checked) circleOffRect else circleOnRect)
        circle.setAnimating(true)
        checked = it.value
        if(!checked) circle.setHighlighted(false)
        invalidate() } }
        pendingMemB = false
    }
    /**
     * resetValue(myId) runs before the value for myId is read and compared, each time this sync
     * runs.
     */
    private fun updateMemMB() { memMB!!.let { it.resetValue(myId); if (checked != it.getValue(myId)) {
        circle.getTargetRect().set(if(checked) circleOffRect else circleOnRect)
        circle.setAnimating(true)
        checked = it.getValue(myId)
        if(!checked) circle.setHighlighted(false)
        invalidate() } }
        pendingMemMB = false
    }

    /**
     * While true, new presses are refused; a press already started can still finish on ACTION_UP.
     */
    var blockState = false

    fun interface ToggleListener { fun onToggle() }
}
