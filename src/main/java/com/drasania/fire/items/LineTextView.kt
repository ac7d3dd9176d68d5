/*
 * Draws a vector icon centred on the top edge, one line of text centred near the bottom, and a
 * fading gradient line on each side of the text. All geometry is computed in onDraw and cached
 * until the view's width changes or text is reassigned, which resets the cached width.
 */
package com.drasania.fire.items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.drasania.fire.R

class LineTextView @JvmOverloads constructor(c: Context,  attrs: AttributeSet? = null,  defStyleAttr: Int = 0) : View(c, attrs, defStyleAttr) {

    private lateinit var icon : VectorDrawableCompat

    private var cachedWidth : Int = 0
    private var cachedHeight: Int = 0

    private var textX: Float = 0f
    private var textY: Float = 0f

    private lateinit var lineGradientLeft : LinearGradient
    private lateinit var lineGradientRight : LinearGradient
    private val linePaint : Paint = Paint()
    private val textPaint : Paint = Paint()
    private var lineRectLeft = RectF()
    private var lineRectRight = RectF()

    /**
     * Clearing cachedWidth makes the next draw remeasure the text and move the side lines.
     */
    var text : String = " "
        set(value) { field = value; cachedWidth = 0 }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Layout, including text measurement, is rebuilt when width or text changes. The first draw
        // at a nonzero width sets every lateinit field.
        if (cachedWidth != width) {
            cachedWidth = width
            cachedHeight = height
            // ICON
            icon = VectorDrawableCompat.create(context.resources, R.drawable.crown_pink, null)!!
            val iconHeight : Float = cachedHeight * 0.85f
            // Keeps the drawable's aspect ratio: a 100 px tall view gives an 85 px icon, so a
            // 24x12 drawable becomes 170 px wide.
            val iconWidth = (iconHeight * icon.intrinsicWidth) / icon.intrinsicHeight
            // Top and bottom are -0.5 and +0.5 of the icon height, so the icon is centred on the
            // top edge and its upper half lies above the view.
            icon.setBounds(((0.5f * cachedWidth) - iconWidth*0.5f).toInt(), (-0.5f * iconHeight).toInt(), ((0.5f * cachedWidth) + iconWidth*0.5f).toInt(), (0.5f * iconHeight).toInt())
            // TEXT
                textPaint.typeface = ResourcesCompat.getFont(context, R.font.poppins)
                textPaint.textSize = cachedHeight * 0.5f
                textPaint.color = ResourcesCompat.getColor(resources, R.color.darkButtons, null)
            val pinkTextW = textPaint.measureText(text)
            textX = (0.5f * cachedWidth) - 0.5f * pinkTextW
            textY = cachedHeight.toFloat()
            // LINES
            lineRectLeft = RectF(0f, cachedHeight * 0.80f, textX - cachedWidth * 0.016f, cachedHeight * 0.84f)
            // The gradient fades from transparent at the outer edge to the solid colour next to
            // the text.
            lineGradientLeft = LinearGradient(lineRectLeft.left, lineRectLeft.centerY(), lineRectLeft.right, lineRectLeft.centerY(), Color.TRANSPARENT, ResourcesCompat.getColor(resources,  R.color.darkButtons, null), Shader.TileMode.CLAMP)
            lineRectRight = RectF(textX + pinkTextW + cachedWidth * 0.016f, cachedHeight * 0.80f, cachedWidth.toFloat(), cachedHeight * 0.84f)
            lineGradientRight = LinearGradient(lineRectRight.left, lineRectRight.centerY(), lineRectRight.right, lineRectRight.centerY(), ResourcesCompat.getColor(resources, R.color.darkButtons, null), Color.TRANSPARENT, Shader.TileMode.CLAMP)
            linePaint.isDither = true
        }
        // At width zero the block above leaves the lateinit fields unset, so drawing must stop
        // here.
        if (cachedWidth == 0) return
        icon.draw(canvas)
        // Both lines share one paint, so its shader is swapped before each rect.
        linePaint.shader = lineGradientLeft
        canvas.drawRect(lineRectLeft, linePaint)
        linePaint.shader = lineGradientRight
        canvas.drawRect(lineRectRight, linePaint)
        canvas.drawText(text, textX, textY, textPaint)
    }
}
