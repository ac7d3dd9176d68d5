/*
 * Opens the gallery, stops the server and taps a card so the pack download fails, then restarts
 * the server and uses the preview's retry. Finally it turns on isLocalPack and stops the server
 * again, so the second card can only load from the app's assets.
 */
package com.drasania.fire.activities

import android.view.View
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewRetryTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun aFailedDownloadShowsRetryWhichLoadsOnceTheServerIsBackAndBuiltInPacksNeedNoServer() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val root = activity.window.decorView
        AppTest.openGallery(activity)
        // Stopped only after the gallery has loaded, so only the pack download meets the stopped
        // server.
        AppTest.stopServer()
        PreviewSteps.tapCard(activity, 0)
        val retry = activity.findViewById<View>(R.id.retryButton)
        AppTest.until(root) { retry.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.showPreviewSet).visibility)

        // A new server object with its own request log, so the count below only sees requests made
        // after the restart.
        val server = AppTest.startServer()
        AppTest.tap(retry)
        PreviewSteps.awaitRunning(activity)
        assertEquals(View.GONE, retry.visibility)
        // Exactly one pack request, so the retry downloads once.
        assertEquals(1, server.requests.count { it.contains("/items/pics/") })

        // With the built-in packs on, another card loads from the app's assets while the server is down.
        AppSettings.getInstance(activity).isLocalPack = true
        AppTest.stopServer()
        AppTest.tap(activity.findViewById(R.id.backPreview))
        AppTest.until(root) { AppTest.screen == "picsScreenFrag" }
        // 1.5 s lets the gallery settle before the next card is tapped.
        AppTest.settle(root, 1500)
        PreviewSteps.tapCard(activity, 1)
        PreviewSteps.awaitRunning(activity)
        assertFalse(retry.visibility == View.VISIBLE)
    }
}
