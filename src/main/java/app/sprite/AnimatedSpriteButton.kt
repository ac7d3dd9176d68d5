/*
 * A tappable sprite button centered on a point, which briefly shrinks when hit. The constructor
 * loads a linearly filtered texture, centers the sprite on (posX, posY) and builds a hit rectangle
 * in top-origin touch coordinates. hitTest records the press and restarts a small state machine.
 * Each draw call then advances it: state 0 shrinks the sprite to pressedScale, state 1 restores
 * full scale after 60 ms, and state 2 idles. dispose releases the texture.
 */
package app.sprite

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle

class AnimatedSpriteButton(
    path: String,
    posX: Float,
    posY: Float,
    width: Float,
    height: Float,
    private val pressedScale: Float = 0.7f
) {
    private val screenHeight: Float = Gdx.graphics.height.toFloat()
    private val sprite: Sprite = loadSprite(path, posX, posY, width, height)
    private val hitArea: Rectangle
    var wasTapped = false
    private var pressed: Boolean = false
    /**
     * Starts at 2, the idle state, so nothing animates until hitTest resets it to 0.
     */
    private var animState: Int = 2
    private var animTimer: Long = 0

    init {
        // Bounds are centered on the given point: posX 100 with width 40 puts the left edge at 80.
        sprite.setBounds(posX - width * 0.5f, posY - height * 0.5f, width, height)
        sprite.setOrigin(sprite.width * 0.5f, sprite.height * 0.5f)
        // Touch coordinates have their origin at the top, so the hit area is flipped vertically
        hitArea = Rectangle(sprite.x, screenHeight - sprite.y - sprite.height, sprite.width, sprite.height)
    }

    private fun updatePressAnimation() {
        when (animState) {
            0 -> {
                sprite.setScale(pressedScale)
                animTimer = SystemClock.uptimeMillis()
                animState++
            }
            1 -> {
                // Full scale comes back only on the first draw more than 60 ms after the shrink,
                // so the pressed look lasts across several frames.
                if (SystemClock.uptimeMillis() > animTimer + 60L) {
                    sprite.setScale(1.0f)
                    pressed = false
                    animState++
                }
            }
        }
    }

    private fun loadSprite(path: String, posX: Float, posY: Float, width: Float, height: Float): Sprite {
        val tex = Texture(Gdx.files.internal(path))
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        val spr = Sprite(tex)
        spr.setBounds(posX - width * 0.5f, posY - height * 0.5f, width, height)
        return spr
    }

    fun hitTest(x: Int, y: Int): Boolean {
        pressed = hitArea.contains(x.toFloat(), y.toFloat())
        if (pressed) {
            animState = 0
        }
        return pressed
    }

    fun dispose() {
        sprite.texture.dispose()
    }

    fun draw(batch: SpriteBatch, alpha: Float? = null) {
        updatePressAnimation()
        alpha?.let { sprite.setAlpha(it) }
        sprite.draw(batch)
    }
}
