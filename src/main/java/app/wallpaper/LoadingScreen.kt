/*
 * Renders the wait and failure frames from a single 1x1 white texture, tinted and stretched into
 * three square dots centred on the screen. update draws an animated frame inside its own
 * begin/end, timed from object creation. draw paints the dimmed static frame into a batch the
 * caller has already begun. dispose frees the texture.
 */
package app.wallpaper

import android.os.SystemClock
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import kotlin.math.sin

/**
 * The frames shown while a pack loads (three pulsing dots) and after a failed load (the same dots,
 * still and dimmed). Sizes follow the screen's shorter side.
 */
class LoadingScreen(private val width: Float, private val height: Float) {

    private val dot: Texture
    /**
     * 4% of the shorter side: a 1080 x 1920 screen gives 43.2 px dots.
     */
    private val dotSize = minOf(width, height) * 0.04f
    private val startTime = SystemClock.uptimeMillis()

    init {
        // The pixmap is only needed to build the texture and is freed right after.
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color.WHITE)
        pixmap.fill()
        dot = Texture(pixmap)
        pixmap.dispose()
    }

    /**
     * Draws one loading frame with its own begin/end. A drawing failure goes to onError.
     */
    fun update(batch: SpriteBatch, onError: () -> Unit) {
        try {
            val seconds = (SystemClock.uptimeMillis() - startTime) / 1000f
            batch.begin()
            for (i in 0..2) {
                // Each dot pulses between 0.3 and 1 alpha, a third of a cycle after the one before.
                batch.setColor(1f, 0.7f, 0.1f, 0.65f + 0.35f * sin(seconds * 6f - i * 2.1f))
                drawDot(batch, i)
            }
            batch.setColor(Color.WHITE)
            batch.end()
        } catch (e: Exception) {
            e.printStackTrace()
            onError()
        }
    }

    /**
     * The static error frame; the caller has begun the batch.
     */
    fun draw(batch: SpriteBatch) {
        batch.setColor(0.6f, 0.6f, 0.6f, 0.5f)
        for (i in 0..2) drawDot(batch, i)
        batch.setColor(Color.WHITE)
    }

    private fun drawDot(batch: SpriteBatch, i: Int) {
        // Dots sit two sizes apart around the centre: with width 1080 and size 43.2, dot 0 starts
        // at 540 - 86.4 - 21.6 = 432.
        val x = width * 0.5f + (i - 1) * dotSize * 2f - dotSize * 0.5f
        batch.draw(dot, x, height * 0.5f - dotSize * 0.5f, dotSize, dotSize)
    }

    fun dispose() {
        dot.dispose()
    }
}
