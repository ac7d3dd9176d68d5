/*
 * Runs the live wallpaper through two screen turns and one settings change. Each turn must replace
 * the gameLayer object with a new one, which rebuilt checks. The settings change must keep the
 * same object and reinitialise it in place. Private fields are read through Wallpaper.field, so a
 * renamed field fails at the lookup rather than at an assertion.
 */
package com.drasania.fire

import android.graphics.PixelFormat
import android.view.Surface
import app.fire.support.AppState
import com.badlogic.gdx.graphics.g2d.Sprite
import com.drasania.fire.activities.Settings
import com.drasania.fire.activities.drag
import com.drasania.fire.customs.SpaceBarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LwLauncherRebuildTest {
    @After
    fun stop() = AppTest.stopServer()

    /**
     * Waiting for the state to leave RunNormally comes first because the state is still
     * RunNormally when a turn starts. Waiting for RunNormally alone would return at once, before
     * any rebuild.
     */
    private fun rebuilt(wallpaper: Wallpaper, old: Any) {
        AppTest.until { wallpaper.state != "RunNormally" }
        wallpaper.until("RunNormally")
        assertNotSame(old, wallpaper.fireworks)
    }

    @Test
    fun turningTheScreenRebuildsAndAChangedSettingReinitsTheEffects() {
        AppTest.startServer()
        Wallpaper.setPack()
        val wallpaper = Wallpaper()
        wallpaper.until("RunNormally")
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Taken before the turn, so the old pass's button can still be checked after it is
        // replaced.
        val button = Wallpaper.field(wallpaper.app, "retryButton")!!

        // A quarter turn: the display rotates and the surface turns landscape.
        display.setRotation(Surface.ROTATION_90)
        // The surface goes from 1080 x 1920 to 1920 x 1080, and screenWidth below must follow.
        wallpaper.engine.onSurfaceChanged(wallpaper.engine.surfaceHolder, PixelFormat.RGBA_8888, 1920, 1080)
        rebuilt(wallpaper, wallpaper.fireworks!!)
        assertEquals(1920, Wallpaper.field(wallpaper.service, "screenWidth"))
        // The old pass's retry button let go of its texture.
        assertEquals(0, (Wallpaper.field(button, "sprite") as Sprite).texture.textureObjectHandle)
        // A half turn keeps the surface size; only the rotation tells.
        display.setRotation(Surface.ROTATION_270)
        rebuilt(wallpaper, wallpaper.fireworks!!)
        // Only the running pass keeps a loading thread.
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.name == "AssetManager" })

        // The settings activity lowers the fireworks to 1 and turns the flashes off.
        val fireworks = wallpaper.fireworks!!
        // Taken before the settings change, so the old sound pool can be checked after the reinit.
        val sounds = Wallpaper.field(fireworks, "soundPlayer")!!
        // Built with Robolectric directly rather than through AppTest.launch, so no server-backed
        // main screen is involved.
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        AppTest.settle(settings.window.decorView)
        for (id in listOf(R.id.fireworksNr, R.id.flashes)) {
            val bar = settings.findViewById<SpaceBarView>(id)
            drag(bar, bar.width / 2f, 0f)
        }
        // There is no view to draw; the 100 ms of looper time lets the wallpaper's frames pick up
        // the change.
        AppTest.settle(null, 100)
        // The same object as before the change, so the setting led to a reinit, not a rebuild.
        assertSame(fireworks, wallpaper.fireworks)
        // The reinit released the old sounds (PlayerBase.mState 0: released).
        assertEquals(0, ReflectionHelpers.getField<Int>(Wallpaper.field(sounds, "soundPool"), "mState"))
        // One entry per firework, which matches the count of 1.
        assertEquals(1, (Wallpaper.field(fireworks, "fireworkState") as IntArray).size)
        assertEquals(false, Wallpaper.field(wallpaper.flashes!!, "active"))
        // The list joins element 1 of fireworkResetFlags with element 1 of flashResetFlags, and
        // both must read false once the reinit has run.
        assertEquals(listOf(false, false), AppState.fireworkResetFlags.toList().subList(1, 2) + AppState.flashResetFlags[1])
    }
}
