/*
 * A horizontal slider view: a label, an optional one-pixel divider line at the top, a track, a
 * filled bar and a draggable circle, bound to one of the preference holders qI, qMI or qMF.
 * Setting a holder stores its min and max in range and its current value, normalized to 0..1, in
 * fraction. The first onDraw with a new width builds every drawable from fraction and the view
 * size, then sets ready so touches are accepted. Dragging moves position and the drawables, and
 * releasing writes the denormalized value back to the first non-null holder, checked in the order
 * qI, qMF, qMI, then notifies listener. myId must be set before qMI or qMF, because their setters
 * read getValue(myId).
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
import com.drasania.fire.drawing.AnimatedCircle
import com.drasania.fire.drawing.Divider
import com.drasania.fire.drawing.TextDrawable
import app.fire.support.AppSettings

class SpaceBarView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int=0):
    View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0)

    /**
     * These drawables and clickArea are created only inside onDraw; onTouchEvent waits for ready,
     * and updatePosition runs only after they exist.
     */
    private lateinit var circle: AnimatedCircle
    private lateinit var textContent: TextDrawable
    private lateinit var divider: Divider
    private lateinit var staticBack: Divider
    private lateinit var variable: Divider
    private lateinit var clickArea: RectF
    /**
     * The holder's value normalized to 0..1; it is read when the drawables are built and when
     * updatePosition runs.
     */
    private var fraction = 0.0f
    /**
     * Shadows View.getWidth(); a mismatch between the two is what makes onDraw rebuild the
     * drawables.
     */
    private var width = 0
    private var height = 0
    /**
     * The slider's current normalized position: set by dragging, or copied from fraction when
     * updatePosition sees a change.
     */
    private var position = 0.0f
    private var barWidth = 0.0f
    private var needsUpdate = false
    /**
     * 0 until a press lands inside clickArea, 1 while the drag is running; ACTION_UP resets it.
     */
    private var touchStep = 0
    private var ready = false
    private var listener: TouchReleaseListener?=null

    private val colors = intArrayOf(
        R.color.brightButtons,
        R.color.darkButtons
    )

    /**
     * Each of the qI, qMI and qMF setters replaces this pair with its preference's own bounds.
     */
    private var range = floatArrayOf(0f,0f)

    /**
     * Primary and secondary label passed to TextDrawable; init overwrites the elements in place
     * when the attributes are present.
     */
    var text: Array<String> = arrayOf(
        "",
        ""
    )

    var shadowPath = ""

    /**
     * Fraction of the view height used as text size, so a 200 px tall view draws 44 px text by
     * default.
     */
    var textSize = 0.22f

    var textColor = R.color.spaceBarText

    /**
     * Pixel margin used as the x of the text and the left edge of the track.
     */
    var textMrgLeft = 0
    var drawDivider = true

    var myId = 0

    init {
        if (attrs != null) {
            var typedArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SpaceBarView
            )
            val t0 = typedArray.getString(R.styleable.SpaceBarView_sbvTextPrimary)
            if(t0 != null){
                text[0] = t0
            }
            val t1 = typedArray.getString(R.styleable.SpaceBarView_sbvTextSecondary)
            if(t1 != null){
                text[1] = t1
            }
            textSize = typedArray.getFloat(R.styleable.SpaceBarView_sbvTextSize, 0.22f)
            textMrgLeft = typedArray.getDimensionPixelSize(R.styleable.SpaceBarView_sbvTextMrgLeft, 0)
            shadowPath = typedArray.getString(R.styleable.SpaceBarView_sbvShadowPath)!!
            drawDivider = typedArray.getBoolean(R.styleable.SpaceBarView_sbvDrawDivider, true)
            typedArray.recycle()
        }
    }

    /**
     * For min 0, max 100 and value 25, fraction becomes 0.25. Assigning null clears the field but
     * keeps the old range and fraction.
     */
    var qI: AppSettings.IntPref? = null
        set(value) {
            field = value
            value?.apply {
                range = floatArrayOf(value.minValue, value.maxValue)
                fraction = normalize(value.value.toFloat(), range[0], range[1])
            }
        }

    /**
     * getValue(myId) reads the entry for this view's myId, so myId has to be assigned first.
     */
    var qMI: AppSettings.IntIndexedPref? = null
        set(value){
            field = value
            range = floatArrayOf(value!!.minValue, field!!.maxValue)
            value?.apply {
                fraction = normalize(value.getValue(myId).toFloat(), range[0], range[1])
            }
        }
    var qF: AppSettings.EmptyHolder? = null
        set(value) {}

    var qMF: AppSettings.FloatIndexedPref? = null
        set(value){
            field = value
            range = floatArrayOf(value!!.minValue, field!!.maxValue)
            value?.apply {
                fraction = normalize(value.getValue(myId), range[0], range[1])
            }
        }

    /**
     * Re-reads the bound holder, and moves the circle and bar only when the value differs from
     * position. With a track left of 20, width 340 and fraction 0.5, the anchor lands at 190.
     * needsUpdate is cleared in either case.
     */
    private fun updatePosition(){
        when{
            qI != null -> fraction = normalize(qI!!.value.toFloat(), range[0], range[1])
            qMF != null -> fraction = normalize(qMF!!.getValue(myId), range[0], range[1])
            qMI != null -> fraction = normalize(qMI!!.getValue(myId).toFloat(), range[0], range[1])
        }
        if(position != fraction) {
            position = fraction
            val anchorX = staticBack.getBounds().left + fraction * staticBack.getBounds().width()
            circle.setCenterX(anchorX)
            variable.setPosition(anchorX)
            invalidate()
        }
        needsUpdate = false
    }

    fun setListener(listener: TouchReleaseListener?){
        this.listener = listener
    }

    /**
     * The re-read happens during the next onDraw, after drawing; if the value changed,
     * updatePosition invalidates again, so the new position shows one frame later.
     */
    fun requestRedraw(){
        needsUpdate = true
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Only a width change triggers the rebuild; a height change alone keeps the old geometry.
        if(width != getWidth()){
            width = getWidth()
            height = getHeight()
            // The track is centred at 70% of the height, with a half-thickness of 4%: for a height
            // of 100 it spans y 66 to 74.
            val extraSize = height * 0.04f
            val yCenter = height * 0.7f
            // Matches the track width: for a width of 400 and a margin of 20, barWidth is 340 and
            // staticBack runs from x 20 to 360.
            barWidth = width.toFloat() - textMrgLeft * 3
            textContent = TextDrawable(context, text, height*textSize, textColor, textMrgLeft.toFloat(), height*0.45f, false)
            if(drawDivider) {
                divider = Divider(context, RectF(0f, 0f, width.toFloat(), 1f), R.color.divider)
            }
            staticBack = Divider(context, RectF(textMrgLeft.toFloat(), yCenter-extraSize, width - textMrgLeft*2f, yCenter+extraSize), R.color.passiveButtons, extraSize)
            variable = Divider(context, RectF(textMrgLeft.toFloat(), yCenter-extraSize, textMrgLeft+ barWidth * fraction, yCenter+extraSize), R.color.variableBar, extraSize)
            // The circle radius is 13.2% of the height, centred on the current value along the
            // track.
            val gradientRadius =  height*0.4f*0.33f
            val anchorX = textMrgLeft+ barWidth *fraction
            val area = RectF(anchorX - gradientRadius, yCenter - gradientRadius, anchorX + gradientRadius, yCenter + gradientRadius)
            circle = AnimatedCircle(this, area, area, colors, shadowPath,
                floatArrayOf(0.5f, 0.5845f, 0.5211f, 0.5211f)
            )
            // Lower 65% of the view; a drag has to start at or below its top.
            clickArea = RectF(0f, height*0.35f, width.toFloat(), height.toFloat())
            ready = true
        }

        // Before a non-zero layout nothing is built or drawn, and ready stays false.
        if(width != 0) {
            //dibujamos la separación
            if (drawDivider) {
                divider.draw(canvas)
            }

            textContent.draw(canvas)

            staticBack.drawBar(canvas)
            variable.drawBar(canvas)
            circle.draw(canvas)
            // Called after the drawables exist, because updatePosition reads staticBack and moves
            // circle and variable.
            if(needsUpdate){
                updatePosition()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Until the first build, touches are consumed but ignored.
        return if(ready && event != null) {
            var anchorX: Float
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    anchorX = event.x
                    // In step 0, DOWN and MOVE events above clickArea.top are ignored, so a drag
                    // can still begin when the finger moves down into the area.
                    when(touchStep){
                        0 ->{
                            if(event.y >= clickArea.top) {
                                // The x is clamped to the track ends so position stays within
                                // 0..1.
                                if(anchorX >= staticBack.getBounds().right) anchorX = staticBack.getBounds().right
                                else if (anchorX <= staticBack.getBounds().left) anchorX = staticBack.getBounds().left
                                // With a track left of 20, width 340 and x 190, position is 0.5.
                                position = (anchorX - staticBack.getBounds().left)/ staticBack.getBounds().width()
                                circle.setCenterX(anchorX)
                                variable.setPosition(anchorX)
                                invalidate()
                                touchStep++
                            }
                        }
                        // Once dragging, the finger's y no longer matters and only x is followed.
                        1 ->{
                            if(anchorX >= staticBack.getBounds().right) anchorX = staticBack.getBounds().right
                            else if (anchorX <= staticBack.getBounds().left) anchorX = staticBack.getBounds().left
                            position = (anchorX - staticBack.getBounds().left)/ staticBack.getBounds().width()
                            circle.setCenterX(anchorX)
                            variable.setPosition(anchorX)
                            invalidate()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A release that ends no drag writes nothing. The drag state is reset before the
                    // value is written, so the next press must hit clickArea again.
                    if(touchStep == 0) return true
                    touchStep = 0
                    when {
                        // With position 0.5 and range 0..100, the value written is 50; toInt
                        // truncates any fraction.
                        qI != null -> qI!!.value = denormalize(position, range[0], range[1]).toInt()
                        qMF != null -> qMF!!.setValue(denormalize(position, range[0], range[1]), myId)
                        qMI != null -> qMI!!.setValue(denormalize(position, range[0], range[1]).toInt(), myId)
                    }
                    // Called after the holder has been written, so the listener sees the new
                    // value.
                    listener?.onTouchReleased()
                }
            }
            true
        } else {
            true
        }
    }

    /**
     * Maps v linearly onto 0..1; for v 25 in 0..100 the result is 0.25.
     */
    private fun normalize(v:Float, min: Float, max: Float): Float{
        return (v - min)/(max - min)
    }

    /**
     * Inverse of normalize: 0.25 in 0..100 gives 25.
     */
    private fun denormalize(v:Float, min: Float, max: Float): Float{
        return v*(max - min) + min
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed to setListener.
     */
    fun interface TouchReleaseListener{
        fun onTouchReleased()
    }
}
