/*
 * Draws short-lived flash sprites at random points taken from a flat list of screen fractions,
 * with each of a configured number of slots alternating between scheduling a flash and showing it.
 * init reads the per-instruction maximum and builds pixel positions. It runs from the constructor
 * and again whenever this index's shared reset flag is set. drawFlashes does nothing while the
 * effect is inactive.
 */
package app.sprite

import android.content.Context
import android.os.SystemClock
import app.fire.support.AppSettings
import app.fire.support.AppState
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.drasania.fire.decoders.InstructionsPojo
import java.util.Random
import kotlin.math.sqrt

class FlashEffect(context: Context, private val index: Int, private val width: Float,
                  private val height: Float, private val instructions: InstructionsPojo,
                  private val atlas: TextureAtlas) {

    private val config = AppSettings.getInstance(context)
    private val unit: Float
    private val flashDim: Float
    private var flashCount: Int = 0
    private val random = Random()
    private var flashPointCount: Int = 0

    private var flashStates: IntArray = intArrayOf()

    private var flashSprite: Sprite? = null
    private var flashPositions: Array<FloatArray>? = null
    private var spritePositions = arrayOf<FloatArray>()

    private var lastTime = LongArray(0)
    private var delayTime: LongArray = longArrayOf()
    private var time = 0L
    /**
     * False when the preference is 0 or the instructions carry no flash points; drawFlashes then
     * draws nothing.
     */
    private var active = false
    private var maxNrOfFrames = 1
    private var frameCounts = IntArray(0)

    init {
        this.unit = sqrt(width * height)
        this.flashDim = unit * instructions.flashesDim

        this.maxNrOfFrames = 1

        init()
    }

    private fun init() {
        // Load preferences only on init (once), unless some preference is changed

        active = config.maxNrFlashesPref.getValue(instructions.id) != 0 && instructions.flashes != null

        if (active) {

            flashCount = config.maxNrFlashesPref.getValue(instructions.id)
            val flashPoints = instructions.flashes!!
            // flashes holds x, y pairs, so 6 values give 3 points. At least one pair is needed,
            // because state 0 calls random.nextInt(flashPointCount).
            flashPointCount = flashPoints.size / 2
            flashStates = IntArray(flashCount)

            this.flashSprite = atlas.createSprite("flash").apply {
                setBounds(-flashDim * 0.5f, -flashDim * 0.5f, flashDim, flashDim)
                setOriginCenter()
            }

            frameCounts = IntArray(flashCount)
            spritePositions = Array(flashCount) { FloatArray(2) }
            // Each point becomes the lower-left corner of a flashDim square centred on it.
            this.flashPositions = Array(flashPointCount) { i ->
                floatArrayOf(
                    instructions.flashes!![2 * i] * width - flashDim * 0.5f,
                    instructions.flashes!![2 * i + 1] * height - flashDim * 0.5f)
            }

            lastTime = LongArray(flashCount)
            delayTime = LongArray(flashCount)
            frameCounts = IntArray(flashCount)
        } else {
            flashSprite = null
            flashCount = 0
            flashPositions = null
        }
    }

    fun drawFlashes(batch: SpriteBatch, delta: Float) {
        if (AppState.flashResetFlags[index]) {
            init()      // Only once when resetting preferences.
            AppState.flashResetFlags[index] = false
        }

        if (active) {
            time = SystemClock.uptimeMillis()
            // Frames per flash covering about 1.5 units of delta time; at a delta of 0.02 that is
            // 75 frames. It is recomputed on each call, so it follows the current frame rate.
            this.maxNrOfFrames = (1.5f / delta).toInt()

            val sprite = flashSprite!!
            val flashPositions = flashPositions!!

            for (i in 0 until flashCount) {
                when (flashStates[i]) {

                    0 -> {
                        lastTime[i] = time
                        // State 0: the flash starts up to 1499 ms ahead at a random point. The
                        // slot refers to the flashPositions entry itself rather than a copy.
                        delayTime[i] = time + random.nextInt(1500)
                        spritePositions[i] = flashPositions[random.nextInt(flashPointCount)]
                        frameCounts[i] = 0
                        flashStates[i]++
                    }

                    1 -> {
                        if (time > delayTime[i]) {
                            sprite.setPosition(spritePositions[i][0], spritePositions[i][1])
                            // State 1: after the delay the flash is redrawn every frame at a
                            // random scale from 0.55 up to 1.55, which makes it flicker. Once
                            // frameCounts passes maxNrOfFrames, the slot returns to state 0.
                            sprite.setScale(0.55f + random.nextFloat())
                            sprite.draw(batch)
                            frameCounts[i]++
                            if (frameCounts[i] > maxNrOfFrames) {
                                flashStates[i] = 0
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}
