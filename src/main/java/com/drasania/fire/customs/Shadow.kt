/*
 * Fills the view's whole area with a ShadowDrawable built from four color resources, rebuilding it
 * only when the width changes and skipping drawing while the width is 0.
 */
package com.drasania.fire.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.drasania.fire.R
import com.drasania.fire.drawing.ShadowDrawable

class Shadow : View {

    private lateinit var shadow: ShadowDrawable
    private var lastWidth:Int = 0
    private var viewHeight:Int = 0

    constructor(c: Context, set: AttributeSet?): this(c, set, 0)

    constructor(c: Context, set: AttributeSet?, i:Int) : super(c, set, i)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lastWidth != width) {
            lastWidth = width
            viewHeight = height
            // The rectangle uses the height read at this width; a change in height alone does not
            // trigger a rebuild.
            shadow = ShadowDrawable(context, RectF(0f, 0f, lastWidth.toFloat(), viewHeight.toFloat()), intArrayOf(R.color.sm1, R.color.sm2,
                    R.color.sm3, R.color.sm4), false)
        }
        if (lastWidth != 0) {
            shadow.draw(canvas)
        }
    }
}
