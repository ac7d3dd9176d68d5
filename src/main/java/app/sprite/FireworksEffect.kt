/*
 * Animates a set number of fireworks on a SpriteBatch, each slot running its own state machine: a
 * wait, a stagger, launch setup, a bullet climbing along a slanted line, and a burst sprite that
 * grows and fades. The constructor turns instruction fractions into pixel sizes and the launch
 * point. init then reads per-instruction preferences and allocates parallel arrays indexed by
 * slot. drawFireworks advances every slot once per call by delta and re-runs init when this
 * index's shared reset flag is set. It plays launch and explosion sounds through a SoundPlayer
 * that init recreates and dispose releases.
 */
package app.sprite

import android.content.Context
import android.os.SystemClock
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.wallpaper.SoundPlayer
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.MathUtils
import com.drasania.fire.decoders.InstructionsPojo
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class FireworksEffect(private val context: Context,
                      private val index: Int,
                      width: Float,
                      private val height: Float,
                      private val instructions: InstructionsPojo,
                      private val atlas: TextureAtlas) {

    private val config = AppSettings.getInstance(context.applicationContext)

    /**
     * Launch point in pixels, x and y fractions scaled by width and height; every bullet starts
     * its climb here.
     */
    private val launchPos: FloatArray
    private val degToRad = MathUtils.degreesToRadians
    private val random = Random()

    /**
     * Number of firework slots; init sizes every per-slot array below to this count.
     */
    private var fireWorksNr = 1
    private val unit: Float
    private val landscape: Boolean
    private val fireworkMaxDim: Float
    private val halfFwDim: Float
    private val minY: Float
    private val rangeY: Float

    private val kaboomDim: Float
    private val kaboom: Sprite
    private val bulletWidth: Float
    private val bulletHeight: Float
    private val bulletSprite: Sprite

    private var speedY: Float = 0f
    /**
     * Indices of the variety flags set to 1; frames holds one sprite per entry, in the same order.
     */
    private var burstType = mutableListOf<Int>()
    private var fireworkStartTime: LongArray = longArrayOf()
    private var fireAngles = floatArrayOf()
    private var slopes = floatArrayOf()

    private var fireworkTargetY = floatArrayOf()
    private var distances = floatArrayOf()
    private var randomSpriteIndex = intArrayOf()
    private var explodePositions = arrayOf<FloatArray>()

    private var frames: Array<Sprite>? = null
    private var fireAngleOpen: Float = 0f

    private var sizes = floatArrayOf()
    private var alphas = floatArrayOf()
    private var sizeGrowthRates = floatArrayOf()

    /**
     * Per-slot phase from 0 to 4, stepped by drawFireworks; after a burst fades the slot returns
     * to 1, not 0.
     */
    private var fireworkState = intArrayOf()
    private var sizeLimits = floatArrayOf()

    private var soundPlayer: SoundPlayer? = null

    init {
        // Geometric mean of the screen sides, so dimensions scale with area: a 1080 by 1920 screen
        // gives a unit of 1440.
        this.unit = sqrt(width * height)
        this.landscape = width >= height
        this.fireworkMaxDim = instructions.fireworksMaxDim * unit
        halfFwDim = fireworkMaxDim * 0.5f
        this.launchPos = floatArrayOf(
            instructions.launchPosition[0] * width,
            instructions.launchPosition[1] * height)

        // minY is a vertical distance above the launch point and rangeY the span above it, so the
        // targets reach from min to max of the height. Example with height 1920, min 0.5, max 0.9
        // and launch y 192: minY = 768 and rangeY = 768.
        this.minY = height * instructions.minFireDistance - launchPos[1]
        this.rangeY = (instructions.maxFireDistance - instructions.minFireDistance) * height

        this.kaboomDim = instructions.kaboomDim * unit
        this.bulletWidth = instructions.bulletWidth * unit
        this.bulletHeight = unit * instructions.bulletHeight
        this.fireAngleOpen = instructions.fireworksOpenAngle

        this.kaboom = atlas.createSprite("kaboom").apply {
            setBounds(-kaboomDim * 0.5f, -kaboomDim * 0.5f, kaboomDim, kaboomDim)
            setOriginCenter()
        }

        this.bulletSprite = atlas.createSprite("bullet").apply {
            setBounds(-bulletWidth * 0.5f, -bulletHeight * 0.5f, bulletWidth, bulletHeight)
            setOriginCenter()
        }

        init()
    }

    private fun init() {
        // Preferences loading and sprite creation happen here.
        // Should only run once unless preferences change.
        fireWorksNr = config.fireworksNumberPref.getValue(instructions.id)
        // Climb speed as a fraction of height per unit of delta; each frame a slot's distance
        // grows by speedY * delta.
        speedY = height * config.fireworksSpeedPref.getValue(instructions.id)

        val varietyPref = config.fireworksVarietyPref.getValue(instructions.id)!!
        // The preference is a list of 0/1 flags separated by comma and space; "1, 0, 1" gives
        // burstType [0, 2] and sprites f0 and f2. A token that is not an integer makes toInt
        // throw. At least one flag must be 1, because state 2 calls random.nextInt(frames.size).
        val burstTypeMask = varietyPref.split(", ").map { it.toInt() }.toIntArray()
        burstType.clear()
        for (n in burstTypeMask.indices) {
            if (burstTypeMask[n] == 1)
                burstType.add(n)
        }

        // Reallocating every array puts all slots back in state 0 with the current time, so a
        // preference change restarts the whole show.
        fireworkStartTime = LongArray(fireWorksNr) { SystemClock.uptimeMillis() }

        randomSpriteIndex = IntArray(fireWorksNr)
        fireAngles = FloatArray(fireWorksNr)
        slopes = FloatArray(fireWorksNr)
        fireworkTargetY = FloatArray(fireWorksNr)
        distances = FloatArray(fireWorksNr)
        sizes = FloatArray(fireWorksNr)
        sizeGrowthRates = FloatArray(fireWorksNr)
        alphas = FloatArray(fireWorksNr) { 1f }
        sizeLimits = FloatArray(fireWorksNr)
        fireworkState = IntArray(fireWorksNr)
        explodePositions = Array(fireWorksNr) { FloatArray(2) }

        // With its origin at the lower-left corner, the bullet rotates around the point later
        // passed to setPosition, which lies on the launch line.
        bulletSprite.setOrigin(0f, 0f)
        // Scaling happens around the centre origin set in the constructor, so the enlarged kaboom
        // stays centred where it is placed.
        kaboom.setScale(6f)

        frames = null
        frames = Array(burstType.size) { i ->
            atlas.createSprite("f${burstType[i]}").apply {
                setBounds(-fireworkMaxDim * 0.5f, -fireworkMaxDim * 0.5f, fireworkMaxDim, fireworkMaxDim)
                setOriginCenter()
            }
        }

        // Releasing before replacing keeps a single player alive across repeated resets.
        soundPlayer?.release()
        soundPlayer = SoundPlayer(context, index)
    }

    private fun Float.toRadians(): Float {
        return this * degToRad
    }

    fun dispose() {
        soundPlayer?.release()
        soundPlayer = null
    }

    fun drawFireworks(batch: SpriteBatch, delta: Float) {

        if (AppState.fireworkResetFlags[index]) {
            // Only called when preferences change
            init()
            AppState.fireworkResetFlags[index] = false
        }

        // Calling this after dispose throws, since dispose sets soundPlayer to null.
        soundPlayer!!.update()
        val localFrames = frames!!

        for (n in 0 until fireWorksNr) {

            when (fireworkState[n]) {

                0 -> {
                    // State 0: first wait of 700 ms from allocation, then the clock restarts for
                    // the stagger.
                    if (SystemClock.uptimeMillis() > fireworkStartTime[n] + 700) {
                        fireworkStartTime[n] = SystemClock.uptimeMillis()
                        fireworkState[n]++
                    }
                }

                1 -> {
                    // State 1: slot n waits n * 400 ms, so slot 3 launches 1200 ms after slot 0.
                    if (SystemClock.uptimeMillis() > fireworkStartTime[n] + n * 400)
                        fireworkState[n]++
                }

                2 -> {
                    randomSpriteIndex[n] = random.nextInt(localFrames.size)

                    // Even slots lean one way and odd slots the other, each by up to fireAngleOpen
                    // degrees.
                    if (n % 2 == 0)
                        fireAngles[n] = fireAngleOpen * random.nextFloat()
                    else
                        fireAngles[n] = -fireAngleOpen * random.nextFloat()

                    // Slope is sideways travel per unit of climb; at 20 degrees it is about 0.364,
                    // so a 1000 px climb drifts 364 px sideways.
                    slopes[n] = tan(fireAngles[n].toRadians())

                    // The target is a climb distance above the launch point, not a screen y.
                    fireworkTargetY[n] = minY + rangeY * random.nextFloat()
                    soundPlayer!!.playLaunch()

                    fireworkState[n]++
                }

                3 -> {
                    distances[n] += (speedY * delta)
                    // Negative rotation tilts the sprite clockwise for positive angles, matching
                    // the rightward drift from a positive slope.
                    bulletSprite.rotation = -fireAngles[n]
                    bulletSprite.setPosition(launchPos[0] + slopes[n] * distances[n],
                        launchPos[1] + distances[n])
                    bulletSprite.draw(batch)

                    if (distances[n] > fireworkTargetY[n]) {
                        fireworkState[n]++
                        soundPlayer!!.playKaboom()
                        // The tip lies bulletHeight along the tilted axis from the unrotated
                        // bottom centre, so sin gives its x offset and cos its y offset.
                        val xc = bulletSprite.x + bulletWidth * 0.5f
                        val yc = bulletSprite.y
                        val kx = xc + bulletHeight * sin(fireAngles[n].toRadians())
                        val ky = yc + bulletHeight * cos(fireAngles[n].toRadians())
                        kaboom.setPosition(kx - kaboomDim * 0.5f, ky - kaboomDim * 0.5f)
                        kaboom.draw(batch)

                        // Stored as the lower-left corner of a fireworkMaxDim sprite, so the burst
                        // is centred on the tip.
                        explodePositions[n][0] = kx - halfFwDim
                        explodePositions[n][1] = ky - halfFwDim
                        kaboom.draw(batch)

                        // Higher targets give larger bursts. In landscape, a target at 0.7 of
                        // height gives yT 0.2 and a limit of 0.5 + 1.42 * 0.2 = 0.784.
                        if (landscape) {
                            val yT = (fireworkTargetY[n] / height - 0.5f)
                            sizeLimits[n] = 0.5f + 1.42f * yT
                        } else {
                            val yT = (fireworkTargetY[n] / height - 0.45f)
                            sizeLimits[n] = 0.5f + 1.25f * yT
                        }

                        // Higher targets grow more slowly. In landscape, 0.7 of height gives a
                        // rate of 0.015 - 0.2 * 0.015 = 0.012.
                        if (landscape) {
                            val yT = (fireworkTargetY[n] / height - 0.5f)
                            sizeGrowthRates[n] = 0.015f - yT * 0.015f
                        } else {
                            val yT = (fireworkTargetY[n] / height - 0.5f)
                            sizeGrowthRates[n] = 0.015f - yT * 0.017f
                        }
                    }
                }

                4 -> {
                    // Fading starts only once the burst passes 75% of its limit. At 0.0072 per
                    // unit of delta, alpha takes about 139 units to drop from 1 to zero.
                    if (sizes[n] > 0.75f * sizeLimits[n])
                        alphas[n] -= 0.0072f * delta

                    // Each step closes a fraction of the remaining gap to the limit, so growth
                    // slows as the size nears it and does not overshoot while the rate times delta
                    // stays below 1.
                    sizes[n] += sizeGrowthRates[n] * (sizeLimits[n] - sizes[n]) * delta

                    // Returning to state 1 with a fresh time repeats only the stagger and skips
                    // state 0's 700 ms.
                    if (alphas[n] < 0) {
                        fireworkState[n] = 1
                        sizes[n] = 0f
                        distances[n] = 0f
                        alphas[n] = 1f
                        fireworkStartTime[n] = SystemClock.uptimeMillis()
                    } else {

                        val sprite = localFrames[randomSpriteIndex[n]]
                        sprite.setScale(sizes[n])
                        sprite.setPosition(explodePositions[n][0], explodePositions[n][1])
                        sprite.setAlpha(alphas[n])
                        sprite.draw(batch)
                    }
                }
            }
        }
    }
}
