/*
 * Stretches the background sprite over the whole screen only when AppState.backgroundMode is 0,
 * and returns the size used; any other mode leaves the sprite untouched.
 */
package app.wallpaper

import app.fire.support.AppSettings
import app.fire.support.AppState
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch

class SpriteSizer {

    fun computeSize(
        batch: SpriteBatch,
        back: Sprite,
        screenW: Float,
        screenH: Float,
        settings: AppSettings
    ): FloatArray {
        return if (AppState.backgroundMode == 0) {
            setSpriteBounds(back, screenW, screenH)
            // For a 1080 by 1920 screen this returns {1080f, 1920f}; other modes return an empty
            // array.
            floatArrayOf(screenW, screenH)
        } else {
            FloatArray(0)
        }
    }

    private fun setSpriteBounds(sprite: Sprite, width: Float, height: Float) {
        sprite.setBounds(0f, 0f, width, height)
    }

}
