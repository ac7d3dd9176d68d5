/*
 * Drives the wallpaper into its NetworkError state twice, first with billing unavailable and then
 * with the server down, and checks that only a tap on the retry button restarts loading. The tap
 * helper feeds touches straight to the engine and lets 64 ms of looper time pass, with nothing
 * drawn.
 */
package com.drasania.fire

import android.os.SystemClock
import android.view.MotionEvent
import app.fire.support.AppSettings
import billing.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LwLauncherRetryTest {
    @After
    fun stop() = AppTest.stopServer()

    private fun tap(wallpaper: Wallpaper, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        wallpaper.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down, and both carry the down time t.
        wallpaper.engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppTest.settle(null, 64)
    }

    @Test
    fun noPurchaseAnswerOrNoServerShowsTheRetryButtonAndATapLoadsThePack() {
        AppTest.startServer()
        Wallpaper.setPack()
        // No purchase is stored, so billing is asked first; without an answer nothing loads.
        BillingClient.testUnavailable = true
        val wallpaper = Wallpaper()
        wallpaper.until("NetworkError")
        // Another half second shows that NetworkError holds rather than being passed through.
        AppTest.settle(null, 500)
        assertEquals("NetworkError", wallpaper.state)

        // Billing answers (unpaid), but the server is down: the download fails.
        BillingClient.testUnavailable = false
        AppTest.stopServer()
        // On 1080 x 1920 the button is 504 x 118, centred at x 540 and 672 from the top.
        tap(wallpaper, 540f, 200f)
        assertEquals("NetworkError", wallpaper.state)
        tap(wallpaper, 540f, 672f)
        // Waits for the state to leave NetworkError first, because it starts there and until would
        // otherwise return at once. The failed download then brings it back.
        AppTest.until { wallpaper.state != "NetworkError" }
        wallpaper.until("NetworkError")

        AppTest.startServer()
        tap(wallpaper, 540f, 672f)
        wallpaper.until("RunNormally")
        assertEquals(" ", AppSettings.getInstance(wallpaper.service).purchaseTokenPref.value)
    }
}
