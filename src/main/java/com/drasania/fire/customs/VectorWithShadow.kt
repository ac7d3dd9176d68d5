/*
 * Draws a vector drawable centred in the view, optionally with a shadow drawn underneath by
 * Shadow. Geometry is rebuilt in onDraw whenever the view size differs from the cached width and
 * height; assigning useShadow zeroes width to force the same rebuild. With shadow enabled, the
 * icon is drawn once into the Shadow's own canvas, the shadow rectangle is offset by the vertical
 * and horizontal distances, and each frame draws the shadow first and the icon over it. All
 * distances and sizes are fractions of the view's height or width.
 */
package com.drasania.fire.customs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drasania.fire.R
import com.drasania.fire.drawing.Shadow

class VectorWithShadow(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0):
    View(context, attr, defStyleAttr){

    constructor(context: Context, attr: AttributeSet): this(context, attr, 0)
    private var icon: VectorDrawableCompat? = null
    private lateinit var shadow: Shadow

    var shadowLength = 0f
    var iconRes = 0
    private var width = 0
    private var height = 0
    /**
     * Zeroing width forces a rebuild on the next onDraw without itself invalidating the view;
     * changes to the other properties take effect only at such a rebuild.
     */
    var useShadow = true
        set(value) { field = value; width = 0 }
    var shadowDistanceVertical = 0.1f
    var shadowDistanceHorizontal = 0.01f
    var shadowTransparency = 0.4f
    var sizeInside = 0.7f

    init {
        if(attr != null) {
            val array = context.obtainStyledAttributes(attr, R.styleable.VectorWithShadow)

            useShadow = array.getBoolean(R.styleable.VectorWithShadow_vwsUseShadow, true)
            iconRes = array.getResourceId(R.styleable.VectorWithShadow_vwsIcon, iconRes)
            shadowLength = array.getFloat(R.styleable.VectorWithShadow_vwsShadowLength, shadowLength)
            sizeInside = array.getFloat(R.styleable.VectorWithShadow_vwsSizeInside, sizeInside)
            shadowDistanceVertical = array.getFloat(R.styleable.VectorWithShadow_vwsShadowDistanceVertical, shadowDistanceVertical)
            shadowDistanceHorizontal = array.getFloat(R.styleable.VectorWithShadow_vwsShadowDistanceHorizontal, shadowDistanceHorizontal)
            shadowTransparency = array.getFloat(R.styleable.VectorWithShadow_vwsShadowTransparency, shadowTransparency)
            array.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds, icon and shadow are rebuilt when the size or useShadow changes.
        if(width != getWidth() || height != getHeight()) {
            width = getWidth()
            height = getHeight()
            val iconBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
            if (useShadow) {
                val shadowBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
                // When the vertical distance exceeds shadowLength, the shadow's top moves down by
                // twice shadowDiff while its bottom stays put. For height 100, distance 0.1 and
                // length 0.04, the icon bounds rise 4 px and the shadow spans y 6 to 100;
                // otherwise the icon bounds rise by the full distance.
                if(shadowDistanceVertical > shadowLength) {
                    iconBounds.offset(0f, -shadowLength * height)
                    val shadowDiff = (shadowDistanceVertical - shadowLength) * height * 0.5f
                    shadowBounds.top += shadowDiff
                    shadowBounds.bottom -= shadowDiff
                    shadowBounds.offset(0f, shadowDiff)
                } else {
                    iconBounds.offset(0f, -shadowDistanceVertical * height)
                }

                // The same trick sideways: for a width of 200 and 0.01, the shadow spans x 2 to
                // 200.
                val shadowLateral = shadowDistanceHorizontal * width * 0.5f
                shadowBounds.left += shadowLateral
                shadowBounds.right -= shadowLateral
                shadowBounds.offset(shadowLateral, 0f)

                icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!

                // The icon height is sizeInside of iconBounds' height, and its width follows the
                // intrinsic aspect ratio: a height of 100, 0.7 and a 24x24 vector give a 70x70
                // icon centred in the view.
                val iconSize = iconBounds.height() * sizeInside
                val iconResize = iconSize * icon!!.intrinsicWidth / icon!!.intrinsicHeight * 0.5f
                val heightResize = iconSize * 0.5f

                icon?.setBounds(
                    (width * 0.5f - iconResize).toInt(),
                    (height * 0.5f - heightResize).toInt(),
                    (width * 0.5f + iconResize).toInt(),
                    (height * 0.5f + heightResize).toInt())

                // The Shadow is sized to the whole view and receives the icon drawn at these
                // bounds before its rectangle is set.
                shadow = Shadow(this, shadowTransparency, width, height)
                icon?.draw(shadow.getCanvas())
                shadow.setShadowRect(shadowBounds)

                // Bounds for the on-screen icon, computed with the same formula.
                val size = iconBounds.height() * sizeInside
                val iconResize2 = (size * icon!!.intrinsicWidth / icon!!.intrinsicHeight) * 0.5f
                val heightResize2 = size * 0.5f

                icon?.setBounds(
                    (this.width * 0.5f - iconResize2).toInt(),
                    (this.height * 0.5f - heightResize2).toInt(),
                    (this.width * 0.5f + iconResize2).toInt(),
                    (this.height * 0.5f + heightResize2).toInt())
            } else {
                icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!

                // Without a shadow, the size comes straight from the view height: 100 px and 0.7
                // give a 70 px tall icon.
                val size = height * sizeInside
                val iconResize = (size * icon!!.intrinsicWidth / icon!!.intrinsicHeight) * 0.5f
                val heightResize = size * 0.5f

                icon!!.setBounds(
                    (this.width * 0.5f - iconResize).toInt(),
                    (this.height * 0.5f - heightResize).toInt(),
                    (this.width * 0.5f + iconResize).toInt(),
                    (this.height * 0.5f + heightResize).toInt())
            }
        }

        // Zero width means no layout yet, so shadow and icon were never built.
        if(width != 0) {
            if (useShadow) {
                shadow.draw(canvas)
            }
            icon?.draw(canvas)
        }
    }
}
