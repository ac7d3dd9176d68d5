/*
 * Runs three timing rules against Robolectric's clock. Java dynamic proxies implement Gdx.graphics
 * and Gdx.app so that the libGDX statics answer during the tests. The first test checks when
 * ResizeMonitor reports a resize or a turn. The second traces FrameSmoother's scale arithmetic.
 * The third checks that LoadingSprites reports a failed pack once and posts its release to the
 * render thread.
 */
package app.fire.support

import app.data.PacketSource
import app.wallpaper.LoadingSprites
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.drasania.fire.AppTest
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class SurfaceRulesTest {
    /**
     * The graphics proxy reads these fields, so changing them changes the size Gdx.graphics
     * reports.
     */
    private var surfaceWidth = 1080
    private var surfaceHeight = 1920

    /**
     * Advancing Robolectric's system clock lets delays elapse without real waiting.
     */
    private fun pass(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    @Test
    fun aNewSurfaceSizeCountsOnceItLastsHalfASecondAndATurnCountsAtOnce() {
        // Only getWidth and getHeight give a value; every other Graphics method returns null.
        Gdx.graphics = Proxy.newProxyInstance(Graphics::class.java.classLoader, arrayOf(Graphics::class.java)) { _, m, _ ->
            if (m.name == "getWidth") surfaceWidth else if (m.name == "getHeight") surfaceHeight else null
        } as Graphics
        val monitor = ResizeMonitor()
        val calls = ArrayList<String>()
        // Every frame of a wallpaper built at 1080 x 1920.
        fun frame() = monitor.onSurfaceChanged(RuntimeEnvironment.getApplication(), 1920, 1080,
            { calls += "resize" }, { calls += "turn" })

        frame()
        // A bar takes 220 px for 400 ms and goes: nothing.
        surfaceHeight = 1700; frame(); pass(400); frame()
        surfaceHeight = 1920; frame(); pass(400); frame()
        // A changed size that reverts within 400 ms is never reported.
        assertEquals(listOf<String>(), calls)
        // It stays: one resize once 500 ms have passed.
        surfaceHeight = 1700; frame(); pass(400); frame()
        assertEquals(listOf<String>(), calls)
        // 400 + 150 = 550 ms, past the 500 ms the new size must last, so one resize is reported.
        pass(150); frame()
        assertEquals(listOf("resize"), calls)
        // The sides swap: a turn, at once.
        surfaceWidth = 1920; surfaceHeight = 1080; frame()
        assertEquals(listOf("resize", "turn"), calls)
    }

    @Test
    fun theFrameScaleMovesFourPercentTowardTheFrameTimeCountedWithin8To32Ms() {
        // The scale moves 4% toward the frame time divided by 16 ms. The first frame counts as 32
        // ms, so 1 * 0.96 + 0.04 * 2 = 1.04.
        val smoother = FrameSmoother()
        // The first frame and one after a 5 s stall count as 32 ms.
        assertEquals(1.04f, smoother.smoothFrameScale(), 1e-6f)
        pass(5000)
        // 5000 ms is capped at 32 ms: 1.04 * 0.96 + 0.08 = 1.0784.
        assertEquals(1.0784f, smoother.smoothFrameScale(), 1e-5f)
        // A frame in the same millisecond counts as 8 ms.
        assertEquals(1.0784f * 0.96f + 0.02f, smoother.smoothFrameScale(), 1e-5f)
    }

    @Test
    fun aPackThatCannotLoadIsReportedOnceAndReleasedOnTheRenderThread() {
        val posted = ArrayList<Runnable>()
        // Every Runnable posted with postRunnable is collected here instead of run, so the
        // deferred work can be counted.
        Gdx.app = Proxy.newProxyInstance(Application::class.java.classLoader, arrayOf(Application::class.java)) { _, m, args ->
            if (m.name == "postRunnable") posted += args!![0] as Runnable
            null
        } as Application
        // The error callback passed to LoadingSprites counts its calls here.
        var errors = 0
        // A pack without its pictures: the load fails at once, and polling later finds nothing loaded.
        val sprites = LoadingSprites(RuntimeEnvironment.getApplication(), PacketSource(null, null), 2) { errors++ }
        AppTest.until { errors > 0 }
        // Polling after the failure never reports the pack as loaded and never repeats the error.
        repeat(3) { assertFalse(sprites.checkLoaded()) }
        assertEquals(1, errors)
        // The release of its textures waits for the next frame.
        assertEquals(1, posted.size)
    }
}
