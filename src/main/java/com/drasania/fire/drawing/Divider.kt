/*
 * Wraps a caller's RectF and a resolved colour and offers three ways to fill it. The rect is held
 * by reference, so both setPosition and outside edits to the rect change what the next draw shows.
 */
package com.drasania.fire.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.res.ResourcesCompat

/**
 * A filled rectangle in one colour: plain, rounded by radius, or as a bar whose right edge moves.
 */
class Divider(context: Context, private val rect: RectF, color: Int, private val radius: Float = 0f) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // color is a colour resource id, resolved once.
        this.color = ResourcesCompat.getColor(context.resources, color, null)
    }

    /**
     * The rectangle itself, not a copy.
     */
    fun getRect(): RectF = rect

    /**
     * Returns the same object as getRect.
     */
    fun getBounds(): RectF = rect

    fun draw(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }

    fun drawRounded(canvas: Canvas) {
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Nothing is drawn while the bar is narrower than its rounded ends.
     */
    fun drawBar(canvas: Canvas) {
        // For example, with radius 10 a bar 8 px wide draws nothing.
        if (rect.width() >= radius) canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Moves the right edge to x.
     */
    fun setPosition(x: Float) {
        rect.right = x
    }
}
