/*
 * Draws a taller navigation row with an icon, a main label, two smaller sublines beneath it, a
 * divider along the top and a touch ripple. Attribute values are read in the constructor, and
 * onDraw rebuilds every drawable when the width changes. setTexts can swap the labels later
 * without waiting for a new layout. Touch handling and ClickListener behave as in the simple row:
 * a press and a release inside the view produce onClick. startRipple needs a prior draw at nonzero
 * width because ripple and clickArea are lateinit and only onDraw assigns them.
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
import com.drasania.fire.drawing.Divider
import com.drasania.fire.drawing.Ripple
import com.drasania.fire.drawing.TextDrawable

class PremiumNavItemView : View {

    private var lastWidth:Int = 0
    private var viewHeight:Int = 0
    var marginLeft:Int = 0

    var text:String = ""
    /**
     * Holds the two sublines that are passed together to the sub TextDrawable; setTexts overwrites
     * it element by element.
     */
    var subText:Array<String> = arrayOf("","")
    /**
     * Width of the scaled icon, stored so that setTexts can offset text past it; it stays 0 until
     * the first layout.
     */
    private var iconWidth:Float = 0f
    var iconRes:Int = 0
    private var pressed:Boolean = false
    private var laidOut:Boolean = false

    private lateinit var divider: Divider
    private var mainTextDraw: TextDrawable? = null
    private var subTextDraw: TextDrawable? = null
    private lateinit var icon:VectorDrawableCompat
    private lateinit var ripple: Ripple
    private lateinit var clickArea: RectF

    private var listener: ClickListener? = null

    /**
     * Sizes are fractions of the view height; the color fields are resource ids.
     */
    private var iconScale:Float = 0.2f
    private var mainTextScale:Float = 0.14f
    private var subTextScale:Float = 0.12f
    private var mainTextColor:Int = R.color.navItemText
    private var subTextColor:Int = R.color.subNavItemText

    constructor(c: Context, set: AttributeSet?) : this(c, set, 0)

    constructor(c: Context, set: AttributeSet?, i:Int): super(c, set, i) {

        if (set!=null) {
            val a: TypedArray = c.obtainStyledAttributes(set, R.styleable.PremiumNavItemView)
            iconRes = a.getResourceId(R.styleable.PremiumNavItemView_pnivIcon, 0)
            a.getString(R.styleable.PremiumNavItemView_pnivText)?.let {
                text = it
            }
            // Each subline is replaced only when its attribute is present, otherwise it stays an
            // empty string.
            a.getString(R.styleable.PremiumNavItemView_pnivSubText1)?.let { subText[0] = it}
            a.getString(R.styleable.PremiumNavItemView_pnivSubText2)?.let { subText[1] = it}
            marginLeft = a.getDimensionPixelSize(R.styleable.PremiumNavItemView_pnivMarginLeft, 0)
            a.recycle()
        }
    }

    fun setListener(l: ClickListener?) {
        listener = l
    }

    fun startRipple() {
        ripple.setCenter(clickArea.centerX(), clickArea.centerY())
        ripple.setRunning(true)
        invalidate()
    }

    /**
     * Rebuilds both text drawables only when the main text or either of the first two sublines
     * differs, and theSubText must have at least two entries. Before the first draw, viewHeight
     * and iconWidth are still 0, but the stored strings are picked up again when onDraw rebuilds
     * at the first width change.
     */
    fun setTexts(mainText: String, theSubText: Array<String>) {

        if (mainText != text || theSubText[0] != subText[0] || theSubText[1] != subText[1]) {
            text = mainText
            mainTextDraw = null
            mainTextDraw = TextDrawable(context, arrayOf(text),
                    viewHeight*mainTextScale, mainTextColor, 1.25f*marginLeft + iconWidth,
                    viewHeight*0.5f, false)

            // The values are copied into the view's own array, so later edits to the caller's
            // array do not reach the drawn text.
            subText[0] = theSubText[0]
            subText[1] = theSubText[1]
            subTextDraw = null
            subTextDraw = TextDrawable(context, subText,
                    viewHeight*subTextScale, subTextColor, 1.25f*marginLeft + iconWidth,
                    viewHeight*0.74f, false)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Layout-dependent drawables are rebuilt whenever the width changes
        if (lastWidth != width) {

            lastWidth = width
            viewHeight = height

            icon = VectorDrawableCompat.create(context.resources, iconRes, null)!!
            // Example: height 200 and a 24x24 vector give h = iconWidth = 40. The center is at
            // 0.53*200 = 106, so with marginLeft 48 the bounds are 28,86,68,126.
            val h:Float = iconScale*viewHeight
            iconWidth = h * icon.intrinsicWidth / icon.intrinsicHeight
            icon.setBounds((marginLeft - iconWidth*0.5f).toInt(), (viewHeight*0.53f - h*0.5f).toInt(),
                    (marginLeft + iconWidth*0.5f).toInt(), (viewHeight*0.53f + h*0.5f).toInt())

            // With those numbers the text starts at 1.25*48 + 40 = 100. The main line is at y 100
            // with size 28, and the sublines are at y 148 with size 24.
            mainTextDraw = TextDrawable(context, arrayOf(text),
                    viewHeight*mainTextScale, mainTextColor, 1.25f*marginLeft + iconWidth,
                    viewHeight*0.5f, false)

            subTextDraw = TextDrawable(context, subText,
                    viewHeight*subTextScale, subTextColor, 1.25f*marginLeft + iconWidth,
                    viewHeight*0.74f, false)

            // The divider is a strip 1 px high across the full width at the top edge.
            divider = Divider(context, RectF(0f, 0f, lastWidth.toFloat(), 1f), R.color.divider)
            clickArea = RectF(0f,0f,lastWidth.toFloat(),viewHeight.toFloat())
            ripple = Ripple(context, clickArea, R.color.rippleNeutral, 0f , 0f)

            laidOut = true
        }
        // Drawing is skipped until the lateinit drawables exist; the ripple is drawn last so it
        // paints over the rest.
        if (lastWidth != 0) {
            divider.draw(canvas)
            mainTextDraw?.draw(canvas)
            subTextDraw?.draw(canvas)
            icon.draw(canvas)

            ripple.draw(canvas, this) {
                listener?.onRippleEnd()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (laidOut && event!=null) {
            // ACTION_MASK strips pointer-index bits; a click needs ACTION_DOWN inside clickArea,
            // then ACTION_UP inside it.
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
        // Consuming every event keeps the gesture on this view, so the matching ACTION_UP is
        // delivered.
        return true
    }

    interface ClickListener {
        fun onClick()
        fun onRippleEnd()
    }
}
