/*
 * Draws one navigation row on a plain View: an icon, a one-line label and a touch ripple.
 * Attribute values are read in the constructor, but every drawable is built in onDraw once a
 * nonzero width is known. Touches are tracked from down to up inside the view's bounds and
 * reported through ClickListener. startRipple starts feedback whose draw callback is forwarded to
 * the same listener. startRipple and isRippling read lateinit fields that only onDraw assigns, so
 * the view must have drawn at a nonzero width before either is called.
 */
package com.drasania.fire.customs

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drasania.fire.R
import com.drasania.fire.drawing.Ripple
import com.drasania.fire.drawing.TextDrawable

class NavItemView : View {

    /**
     * Width used for the last build of the drawables; 0 means nothing is built yet, and the draw
     * guard below relies on that.
     */
    private var lastWidth:Int = 0
    private var viewHeight:Int = 0
    var marginLeft:Int = 0

    var text:String = ""
    var iconRes:Int = 0
    private var pressed:Boolean = false
    private var laidOut:Boolean = false

    private lateinit var textDraw: TextDrawable
    private lateinit var icon:VectorDrawableCompat
    private lateinit var ripple: Ripple
    private lateinit var clickArea:RectF
    /**
     * Icon height and text size are fractions of the view height; textColor holds a color resource
     * id, not a resolved color value.
     */
    private var iconScale:Float = 0.4f
    private var textScale:Float = 0.26f
    private var textColor:Int = R.color.navItemText

    private var listener: ClickListener? = null

    constructor(c: Context, set: AttributeSet?): this(c, set, 0)

    constructor(c: Context, set: AttributeSet?, i:Int)
            : super (c, set, i) {
        if (set!=null) {
            // Missing attributes keep their defaults: 0 for icon and margin, and the current text
            // when nivText is absent; recycle hands the TypedArray back for reuse.
            val a: TypedArray = c.obtainStyledAttributes(set, R.styleable.NavItemView)
            iconRes = a.getResourceId(R.styleable.NavItemView_nivIcon, 0)
            a.getString(R.styleable.NavItemView_nivText)?.let {
                text = it
            }
            marginLeft = a.getDimensionPixelSize(R.styleable.NavItemView_nivMarginLeft, 0)
            a.recycle()
        }
    }

    fun startRipple() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setRunning(true)
        invalidate()
    }

    fun isRippling(): Boolean {
        return ripple.isRunning()
    }

    fun setListener(l: ClickListener?) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Layout-dependent drawables are rebuilt whenever the width changes
        if (lastWidth != width) {

            lastWidth = width
            viewHeight = height

            icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
            // Example: height 100 and a 24x24 vector give h = w = 40; with marginLeft 48 the
            // bounds are 28,30,68,70, centered on marginLeft horizontally and on mid-height
            // vertically.
            val h:Float = iconScale*viewHeight
            val w:Float = h * icon.intrinsicWidth / icon.intrinsicHeight
            icon.setBounds((marginLeft - w*0.5f).toInt(),
                    (viewHeight*0.5f - h*0.5f).toInt(),
                    (marginLeft + w*0.5f).toInt(),
                    (viewHeight*0.5f + h*0.5f).toInt())

            // The label starts past the icon: with the numbers above, x = 40 + 1.25*48 = 100, y =
            // 50, text size 26.
            textDraw = TextDrawable(context, arrayOf(text), viewHeight*textScale, textColor,
                    w + 1.25f*marginLeft, viewHeight*0.5f ,false)

            clickArea = RectF(0f,0f,lastWidth.toFloat(),viewHeight.toFloat())
            ripple = Ripple(context, clickArea, R.color.rippleNeutral, 0f ,0f)

            laidOut = true
        }
        // Drawing is skipped while the width is 0 because the lateinit drawables have not been
        // assigned yet.
        if (lastWidth != 0) {
            textDraw.draw(canvas)
            icon.draw(canvas)

            ripple.draw(canvas, this) {
                listener?.onRippleEnd()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (laidOut && event!=null) {
            // ACTION_MASK strips the pointer-index bits; only down and up are handled, and every
            // other action falls through.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    if (clickArea.contains(event.x,event.y)) {
                        pressed = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed && clickArea.contains(event.x,event.y)) {
                        listener?.onClick()
                        pressed = false
                    }
                }
            }
        }
        // Returning true claims the whole gesture, which is what makes ACTION_UP arrive after
        // ACTION_DOWN.
        return true
    }

    /**
     * Implemented by the owner; onClick fires on a release inside the view after a press inside
     * it, and onRippleEnd is invoked from the ripple's draw callback.
     */
    interface ClickListener {
        fun onClick()
        fun onRippleEnd()
    }
}
