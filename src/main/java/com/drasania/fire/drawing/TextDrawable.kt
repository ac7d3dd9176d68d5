/*
 * Resolves font, size, colour and alignment into one Paint at construction, then draws the stored
 * lines with it on each call. The lines and position are fixed, so new text or a new place needs a
 * new instance.
 */
package com.drasania.fire.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import com.drasania.fire.R

/**
 * One or more lines of text whose block is centred vertically on y. With centered, each line is
 * centred on x; otherwise it starts at x. bold thickens the strokes (used for titles).
 */
class TextDrawable(
    context: Context,
    private val lines: Array<String>,
    textSize: Float,
    color: Int,
    private val x: Float,
    private val y: Float,
    centered: Boolean = true,
    bold: Boolean = false
) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = ResourcesCompat.getFont(context, R.font.poppins)
        this.textSize = textSize
        this.color = ResourcesCompat.getColor(context.resources, color, null)
        textAlign = if (centered) Paint.Align.CENTER else Paint.Align.LEFT
        isFakeBoldText = bold
    }

    /**
     * Lines are textSize * 1.15 apart. The first baseline is set so the whole block, ascent to
     * descent, is centred on y.
     */
    fun draw(canvas: Canvas) {
        val lineHeight = paint.textSize * 1.15f
        val metrics = paint.fontMetrics
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // by the glyphs' half-height. For example, three lines at textSize 20 have lineHeight 23,
        // and the first baseline starts 23 px above y before that correction.
        var baseline = y - lineHeight * (lines.size - 1) * 0.5f - (metrics.ascent + metrics.descent) * 0.5f
        for (line in lines) {
            canvas.drawText(line, x, baseline, paint)
            baseline += lineHeight
        }
    }
}
