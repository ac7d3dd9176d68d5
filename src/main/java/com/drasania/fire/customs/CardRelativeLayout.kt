/*
 * Clips everything the layout's children draw to a rounded rectangle inset from the view's edges.
 * The clip path is rebuilt in onSizeChanged, which the margin and cornerRadius setters also call
 * with the last known size, and dispatchDraw applies it before the children draw.
 */
package com.drasania.fire.customs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout

class CardRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    RelativeLayout(context, attrs, defStyleAttr)
{
    var margin = 0.002f
        set(value) { field = value
            if(value != previousMargin) {
                onSizeChanged(cachedWidth, cachedHeight, cachedWidth, cachedHeight)
                previousMargin = value
            }
        }
    private var previousMargin = 0.005f
    var cornerRadius: Float = 0f
        set(value) { field = value; onSizeChanged(cachedWidth, cachedHeight, cachedWidth, cachedHeight) }
    /**
     * Below API 21 the path is still built but never applied, so children draw unclipped there.
     */
    private val clipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private var clipPath: Path? = null
    private var cachedWidth = 0
    private var cachedHeight = 0

    override fun dispatchDraw(canvas: Canvas?) {
        clipPath?.let{ if(clipSupported) canvas?.clipPath(it)}
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Each edge moves in by margin times the height, so with height 500 and margin 0.002 every
        // side is inset 1 pixel.
        clipPath = Path().apply { addRoundRect(RectF(margin*height,margin*height,width-margin*height,height-margin*height),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW)}
        cachedWidth = width
        cachedHeight = height
    }
}
