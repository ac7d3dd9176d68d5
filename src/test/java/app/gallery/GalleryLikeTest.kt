/*
 * Tests what the gallery sends to the server for the first basic card: one like however often the
 * button toggles, and one download when the card is opened. A relaunch then fetches the catalogue
 * again, and the server's new counts appear in the item.
 */
package app.gallery

import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryLikeTest {
    @After
    fun stop() = AppTest.stopServer()

    /** The like button sends one like however often it toggles, opening a card one download; the next catalogue brings both counts. */
    @Test
    fun likeAndOpenAreSentOnceAndComeBackInTheNextCatalogue() {
        val server = AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        activity.onBackPressed()
        val card = GallerySteps.card(activity, 0)
        // Ids are stored relative to their range, so id 1 is the card served as 1001.
        val item = AppSettings.getInstance(activity).basicItems.first { it.id == 1 }
        // Three taps turn the like on, off and on again, yet only one like is sent.
        repeat(3) { AppTest.tap(card.findViewById(R.id.like)) }
        AppTest.until(card) { server.received("like", 1001) == 1 }
        // The served 7 likes plus the local one.
        assertEquals(7 + 1, item.likes)

        // Tapping the image opens the preview and sends a single download.
        AppTest.tap(card.findViewById(R.id.image))
        AppTest.until(card) { server.received("download", 1001) == 1 }
        assertEquals("showPreviewFrag", AppTest.screen)
        // The extra second gives any repeated sends time to arrive before the counts are checked.
        AppTest.settle(card, 1000)
        assertEquals(1, server.received("like", 1001))
        assertEquals(1, server.received("download", 1001))

        AppTest.launchToMain()
        val next = AppSettings.getInstance(activity).basicItems.first { it.id == 1 }
        // The refetched catalogue carries the server's updated counts: 8 likes and 31 downloads.
        assertEquals(listOf(8, 31), listOf(next.likes, next.downloads))
    }
}
