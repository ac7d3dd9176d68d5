/*
 * Wallpaper wraps the LwLauncher service and one of its engines as the system would start them,
 * and reads the running pass's private fields by reflection. setPack must run first: it launches
 * the app to its main screen, which needs the server, and stores the pack the wallpaper loads. The
 * test then checks the loaded pack's sizes and that its fireworks and flashes animate.
 */
package com.drasania.fire

import android.graphics.PixelFormat
import app.fire.support.AppSettings
import app.fire.support.AppState
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The live wallpaper as the system runs it: the service, one visible engine, frames on the main looper. */
internal class Wallpaper(width: Int = 1080, height: Int = 1920) {
    /**
     * Only create() is called; the engine, not the service, gets the surface and visibility calls
     * below.
     */
    val service: LwLauncher = Robolectric.buildService(LwLauncher::class.java).create().get()
    val engine = service.onCreateEngine() as AndroidLiveWallpaperService.AndroidWallpaperEngine
    val app: Any

    init {
        // The engine is created, gets its surface, then becomes visible. app is read last, and the
        // !! requires it to be set by then.
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, width, height)
        engine.onVisibilityChanged(true)
        app = field(service, "app")!!
    }

    /**
     * A null field reads as the string "null" rather than throwing.
     */
    val state: String get() = field(service, "state").toString()
    val fireworks: Any? get() = field(app, "gameLayer")
    val flashes: Any? get() = field(app, "overlay")

    /**
     * The same wait as AppTest.until, with no view to draw because the wallpaper draws through its
     * engine.
     */
    fun until(state: String, timeoutMs: Long = 20_000) = AppTest.until(null, timeoutMs) { this.state == state }

    companion object {
        /**
         * getDeclaredField only looks at the object's own class, so a field declared in a
         * superclass throws NoSuchFieldException. isAccessible opens private fields.
         */
        fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

        /** The app has fetched the catalogue and the preview's "set" stored basic pack 0 (store id 1000). */
        fun setPack() {
            val settings = AppSettings.getInstance(AppTest.launchToMain().applicationContext)
            settings.picIdsPref.value = 0
            settings.picTypePref.value = "basic"
            AppState.wallpaperLaunched = true
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class LwLauncherTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun setPackRunsItsFireworksAndFlashes() {
        AppTest.startServer()
        Wallpaper.setPack()
        val wallpaper = Wallpaper()
        wallpaper.until("RunNormally")
        println("Wallpaper state: " + wallpaper.state)
        assertEquals(1000, AppState.packId)
        val fireworks = wallpaper.fireworks!!
        val flashes = wallpaper.flashes!!
        // Pack 1000 as the server serves it: 5 fireworks, at most 3 flashes.
        assertEquals(5, (Wallpaper.field(fireworks, "fireworkState") as IntArray).size)
        assertEquals(3, (Wallpaper.field(flashes, "flashStates") as IntArray).size)
        // Targets count from the launch point at 0.1 of the height; the highest reaches the pack's maximum, 0.9.
        val top = Wallpaper.field(fireworks, "minY") as Float + Wallpaper.field(fireworks, "rangeY") as Float
        // Worked: if height is 1920, top must lie within 1 of 1536.
        assertEquals(0.8f * Wallpaper.field(fireworks, "height") as Float, top, 1f)
        // Cloned because the array is updated in place; without the copy, the check below would
        // compare the array with itself.
        val delays = (Wallpaper.field(flashes, "delayTime") as LongArray).clone()
        val seen = HashSet<Int>()
        // Takes 20 samples of the first firework's state, 160 ms apart, over 3200 ms of looper
        // time.
        repeat(20) {
            AppTest.settle(null, 160)
            seen += (Wallpaper.field(fireworks, "fireworkState") as IntArray)[0]
        }
        // The first firework flew and burst; every flash showed and chose its next delay.
        assertTrue(seen.toString(), seen.containsAll(listOf(3, 4)))
        val now = Wallpaper.field(flashes, "delayTime") as LongArray
        // Every flash must have a new delay, so each one fired at least once in the sampled time.
        assertTrue(now.indices.all { now[it] != delays[it] })
        assertEquals("RunNormally", wallpaper.state)
    }
}
