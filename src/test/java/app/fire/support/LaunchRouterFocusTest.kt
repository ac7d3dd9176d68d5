/*
 * Opens a card's preview, opens a popup over it and then flips the window focus through the
 * activity controller. Losing focus parks the app in the limbo fragment, detaches the preview and
 * dismisses every open popup. Regaining focus more than a second after the preview started brings
 * the preview back running.
 */
package app.fire.support

import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.activities.PreviewSteps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchRouterFocusTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun losingFocusParksThePreviewInLimboAndRegainingItRunsThePreviewAgain() {
        AppTest.startServer()
        val controller = AppTest.launch()
        val activity = controller.get()
        val root = activity.window.decorView
        // The gallery can only be opened once the main screen fragment is in place.
        AppTest.until(root) { AppTest.screen == "mainScreenFrag" }
        AppTest.openGallery(activity)
        PreviewSteps.tapCard(activity, 0)
        PreviewSteps.awaitRunning(activity)
        AppTest.settle(root, 1000) // past the first second, when regaining focus brings back the gallery instead
        AppTest.tap(activity.findViewById(R.id.fireworks))
        // Tapping the fireworks button opens a popup; it is kept so the test can check that losing
        // focus closes it.
        val popup = AppState.popups.last()

        controller.windowFocusChanged(false)
        AppTest.settle(root)
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentByTag("limboFrag")!!.isAdded)
        assertTrue(PreviewSteps.preview(activity)!!.isDetached)
        assertFalse(popup.isShowing)
        // Besides hiding the popup, focus loss also empties the shared popup list.
        assertTrue(AppState.popups.isEmpty())

        // Regaining focus must restart the preview itself, not just reattach it.
        controller.windowFocusChanged(true)
        PreviewSteps.awaitRunning(activity)
        assertEquals("showPreviewFrag", AppTest.screen)
        assertTrue(fragments.findFragmentByTag("limboFrag")!!.isDetached)
        // A bullet among the recorded results shows that the preview is drawing fireworks again.
        assertTrue(PreviewSteps.record(activity, 2000).flatten().any { it.name == "bullet" })
    }
}
