/*
 * Builds the gradient once, in the constructor, from the rect's edges at that moment. Because the
 * rect is held by reference, moving it later moves the filled area but not the gradient.
 */
package com.drasania.fire.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.content.res.ResourcesCompat

/**
 * A strip filled with a vertical gradient through the four colours, from the top edge down, or
 * from the bottom edge up when upwards is set.
 */
class ShadowDrawable(context: Context, private val rect: RectF, colors: IntArray, upwards: Boolean) {

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        shader = LinearGradient(
            0f, if (upwards) rect.bottom else rect.top,
            0f, if (upwards) rect.top else rect.bottom,
            colors.map { ResourcesCompat.getColor(context.resources, it, null) }.toIntArray(),
            null, Shader.TileMode.CLAMP
        )
    }

    fun draw(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }
}
