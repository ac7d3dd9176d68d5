/*
 * Runs two cold starts: one online that reaches the main screen with the catalogue, and one with
 * the server stopped that lands on the no-internet screen. The settings object from the first
 * activity is read again after the second launch. Its start count going from 1 to 2 shows that
 * both starts were counted, including the offline one.
 */
package app.pics

import android.view.View
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @After
    fun stop() = AppTest.stopServer()

    /** Splash → wait screen → main screen with the catalogue; offline → no-internet screen, whose Retry goes on. */
    @Test
    fun startLoadsTheCatalogueAndRetriesWithoutInternet() {
        AppTest.startServer()
        val first = AppTest.launch()
        var shown = ""
        // outside the EEA no consent screen comes up
        AppTest.until(first.get().window.decorView) {
            if (shown != AppTest.screen) { shown = AppTest.screen; println("Screen: $shown") }
            // check throws inside the wait loop, so the test fails as soon as the consent screen
            // appears rather than after the timeout.
            check(AppTest.screen != "consentScreen"); AppTest.screen == "mainScreenFrag"
        }
        val settings = AppSettings.getInstance(first.get().applicationContext)
        // Names and ids come in catalogue order; the ids 1, 0, 2 show the basic items are not
        // sorted by id.
        assertEquals(listOf("Golden Rain", "Red Burst", "Blue Comet"), settings.basicItems.map { it.name })
        assertEquals(listOf(1, 0, 2), settings.basicItems.map { it.id })
        assertEquals(listOf(21, 14, 8), settings.premiumItems.map { it.downloads })
        assertEquals(1, settings.appStartCountPref.value)
        first.pause().stop().destroy()

        // Stopping the server before the second launch is what sends it to the no-internet screen.
        AppTest.stopServer()
        val second = AppTest.launch().get()
        AppTest.until(second.window.decorView) { AppTest.screen == "noInternetFrag" }
        println("Screen: " + AppTest.screen)
        assertEquals(2, settings.appStartCountPref.value)
        // a retry that fails again comes back to the no-internet screen
        val retry = second.findViewById<View>(R.id.retryButton)
        AppTest.tap(retry)
        // The retry counts as done only when a new retryButton instance replaces the one tapped,
        // which means the no-internet screen was built again.
        AppTest.until(second.window.decorView) { AppTest.screen == "noInternetFrag" && second.findViewById<View>(R.id.retryButton).let { it != null && it !== retry } }
        // With the server back, the next Retry reaches the main screen.
        AppTest.startServer()
        AppTest.tap(second.findViewById(R.id.retryButton))
        AppTest.until(second.window.decorView) { AppTest.screen == "mainScreenFrag" }
        println("Screen: " + AppTest.screen)
    }
}
