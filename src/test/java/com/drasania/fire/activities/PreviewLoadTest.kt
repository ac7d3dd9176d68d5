/*
 * Opens the gallery's first card with the server up and records 4 s of preview frames through
 * PreviewSteps. Each frame is a list of Quads, one per sprite drawn, with a name and a position.
 * The checks cover the download request, the draw order, and the sprites' kinds, positions and
 * motion.
 */
package com.drasania.fire.activities

import android.view.View
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewLoadTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun tappingABasicCardDownloadsItsPackAndRunsTheFireworksInTheCard() {
        val server = AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        PreviewSteps.tapCard(activity, 0)
        assertEquals("showPreviewFrag", AppTest.screen)
        PreviewSteps.awaitRunning(activity)
        // The pack id is AppState.counter + 1000; with counter 0 the request ends in
        // /items/pics/1000.
        assertTrue(server.requests.last().endsWith("/items/pics/${AppState.counter + 1000}"))

        val card = activity.findViewById<View>(R.id.previewCard)
        val frames = PreviewSteps.record(activity, 4000)
        val sprites = frames.flatten().filter { it.name != "back" }
        // Every frame draws the picture over the whole card, then the fireworks and flashes on it.
        assertTrue(frames.size > 200 && frames.all { it.first() == PreviewSteps.Quad("back", card.width / 2f, card.height / 2f) })
        // trimEnd drops any trailing digits 0 to 4, so numbered sprites such as flash2 or f14 fold
        // into flash and f.
        assertEquals(setOf("bullet", "kaboom", "flash", "f"), sprites.map { it.name.trimEnd('0', '1', '2', '3', '4') }.toSet())
        assertTrue(sprites.all { it.y > 0 && it.y < card.height })
        // The lowest bullet leaves from the pack's launch point, bottom middle of the card, and climbs frame by frame.
        val lowest = sprites.filter { it.name == "bullet" }.minByOrNull { it.y }!!
        // The bullet must start within 5 % of the width of the centre, e.g. 200 ± 20 on a card 400
        // wide.
        assertEquals(card.width / 2f, lowest.x, card.width * 0.05f)
        val first = frames.indexOfFirst { f -> f.any { it.name == "bullet" } }
        // single throws unless exactly one bullet is drawn in each of the two frames.
        assertTrue(frames[first + 1].single { it.name == "bullet" }.y > frames[first].single { it.name == "bullet" }.y)
    }
}
