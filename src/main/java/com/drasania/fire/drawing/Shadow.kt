/*
 * Gives the caller an off-screen canvas of fixed pixel size. draw paints that bitmap through a
 * black SRC_IN filter, which keeps each pixel's alpha but replaces its colour. The result is
 * stretched to the current rect, which is the bitmap's own size until setShadowRect changes it.
 */
package com.drasania.fire.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.view.View

/**
 * An off-screen picture turned into a shadow: whatever is drawn on getCanvas() is drawn back in
 * black, at the given transparency (0 invisible, 1 opaque), stretched into the shadow rect.
 */
class Shadow(view: View, transparency: Float, width: Int, height: Int) {

    private val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)
    private val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
    /**
     * FILTER_BITMAP_FLAG smooths the picture when it is stretched.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        // For example, transparency 0.5 gives alpha 127 after truncation.
        alpha = (transparency * 255).toInt()
    }

    fun getCanvas(): Canvas = canvas

    fun setShadowRect(shadowRect: RectF) {
        // Copies the values, so later edits to shadowRect have no effect.
        rect.set(shadowRect)
    }

    fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, null, rect, paint)
    }
}
