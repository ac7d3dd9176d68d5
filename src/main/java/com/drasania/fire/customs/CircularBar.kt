/*
 * Draws an endless loading spinner: a wedge in bar colour whose centre is covered by a circle in
 * field colour, leaving a ring, optionally over a rounded background in field colour. Geometry and
 * paints are recomputed in onDraw whenever the width changes. Each draw advances the angles one
 * step and calls invalidate, so the animation runs frame by frame without a timer.
 */
package com.drasania.fire.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.drasania.fire.R
import kotlin.math.min

class CircularBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    View(context, attrs, defStyleAttr)
{
    /**
     * Colours are resource ids, resolved into the paints at the next width change.
     */
    var barColor = R.color.darkButtons
    var fieldColor = R.color.mainBack
    var withBackground = false
    var backRadius = 0f
    var barWidth = 0.01f
    var circleScale = 1f
    private var lastWidth = 0
    private var centerX = 0f
    private var centerY = 0f
    private var circleRadius = 0f
    private var innerRadius = 0f
    private var startAngle = 0
    private var sweepAngle = 0
    private var animationPhase = 0
    private val barPaint = Paint()
    private val fieldPaint = Paint()
    private var arcBounds = RectF()
    private var backgroundBounds = RectF()
    private var backRadiusPx = 0f

    init { if(attrs != null) context.obtainStyledAttributes(attrs, R.styleable.CircularBar).run{
        barColor = getResourceId(R.styleable.CircularBar_cbBarColor, barColor)
        fieldColor = getResourceId(R.styleable.CircularBar_cbFieldColor, fieldColor)
        withBackground = getBoolean(R.styleable.CircularBar_cbWithBackground, withBackground)
        backRadius = getFloat(R.styleable.CircularBar_cbBackRadius, backRadius)
        barWidth = getFloat(R.styleable.CircularBar_cbBarWidth, barWidth)
        circleScale = getFloat(R.styleable.CircularBar_cbCircleScale, circleScale)
        recycle()
    } }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if(lastWidth != width) {
            lastWidth = width
            centerX = width * 0.5f
            centerY = height * 0.5f
            // Ring thickness is barWidth times height: width 200, height 100, circleScale 1 and
            // barWidth 0.01 give radius 50 and inner radius 49, a 1-pixel ring.
            circleRadius = min(centerX, centerY) * circleScale
            innerRadius = circleRadius - barWidth * height
            arcBounds = RectF(centerX - circleRadius, centerY - circleRadius,centerX + circleRadius, centerY + circleRadius)
            backgroundBounds = RectF(0f, 0f, lastWidth.toFloat(), height.toFloat())
            // backRadius is a fraction of height; backRadiusPx is it in pixels.
            backRadiusPx = backRadius * backgroundBounds.height()
            barPaint.apply { style = Paint.Style.FILL; isAntiAlias = true; color = ResourcesCompat.getColor(resources, barColor, null) }
            fieldPaint.apply { style = Paint.Style.FILL; isAntiAlias = true; color = ResourcesCompat.getColor(resources, fieldColor, null) }
        }
        if(lastWidth != 0) {
            // Phase 0 grows the arc while it turns, phase 1 shrinks it back
            when(animationPhase) {
                // Phase 0 takes 120 frames to bring the sweep from 0 to 360 while the start moves
                // 240 degrees; phase 1 then takes 120 frames back to 0, so the sweep stays within
                // 0 to 360.
                0 -> { startAngle = (startAngle + 2) % 360; sweepAngle += 3
                        if(sweepAngle % 360f == 0f) animationPhase++ }
                1 -> { startAngle = (startAngle + 4) % 360; sweepAngle -= 3
                        if(sweepAngle % 360f == 0f) animationPhase-- } }
            if(withBackground) canvas.drawRoundRect(backgroundBounds, backRadiusPx, backRadiusPx, fieldPaint)
            // With useCenter true this draws a filled wedge, and the circle drawn next hides all
            // but its outer band.
            canvas.drawArc(arcBounds, startAngle.toFloat(), sweepAngle.toFloat(), true, barPaint)
            canvas.drawCircle(centerX, centerY, innerRadius, fieldPaint)
            invalidate()
        }
    }
}
