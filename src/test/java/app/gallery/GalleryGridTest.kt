/*
 * Opens the gallery against the local server and checks the grid. It checks row order, the header
 * row, the preview links and how the two section tabs follow scrolling and jump on a press. At the
 * end it posts a retry event and checks that rebuilding the grid on the same RecyclerView keeps a
 * single item decoration.
 */
package app.gallery

import app.fire.support.AppSettings
import app.fire.support.AppState
import app.fire.support.EventBus
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.customs.GenericView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryGridTest {
    @After
    fun stop() = AppTest.stopServer()

    /** Every served item in download order with its preview from the server, the header between; the tabs jump and follow. */
    @Test
    fun gridShowsTheCatalogueInDownloadOrderAndTheTabsJumpAndFollowTheScroll() {
        val server = AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        // The theme prompt opens over the grid on every grid setup; back closes it and stays in the gallery.
        assertEquals(1, AppState.popups.size)
        activity.onBackPressed()
        assertTrue(AppState.popups.isEmpty() && AppTest.screen == "picsScreenFrag")
        // Seven rows: three basic cards, the header and three premium cards.
        assertEquals(7, GallerySteps.list(activity).adapter!!.itemCount)
        val shown = (0 until 7).map { GallerySteps.shown(activity, it) }
        // Each section is in download order; "Premium" is the header row's text.
        assertEquals(listOf("1001", "1000", "1002", "Premium", "2000", "2002", "2001"), shown)
        // A preview link is made from the server address, the personal string resource and the
        // item id.
        val previews = server.address + "appsData/" + activity.getString(R.string.personal) + "/items/previews/"
        assertEquals(previews + "2001.jpg", AppSettings.getInstance(activity).getPreviewLink("2001"))

        val basic = activity.findViewById<GenericView>(R.id.buttonA)
        val premium = activity.findViewById<GenericView>(R.id.buttonB)
        val list = GallerySteps.list(activity)
        // Scrolling alone moves the highlight: to premium at the last row, and back to basic at
        // the first.
        list.scrollToPosition(6)
        AppTest.settle(list, 1000)
        assertTrue(premium.isStateOn && !basic.isStateOn)
        list.scrollToPosition(0)
        AppTest.settle(list, 1000)
        assertTrue(basic.isStateOn && !premium.isStateOn)
        // A tab press scrolls and keeps its highlight; the other tab then works at the first press.
        AppTest.tap(premium, 1000)
        // The premium tap scrolls so that premium cards are in view and the top row is no longer
        // shown.
        assertTrue(GallerySteps.lastShown(activity) >= 4 && GallerySteps.firstShown(activity) > 0)
        assertTrue(premium.isStateOn && !basic.isStateOn)
        AppTest.tap(basic, 1000)
        assertEquals(0, GallerySteps.firstShown(activity))
        assertTrue(basic.isStateOn && !premium.isStateOn)

        // A retry rebuilds the grid on the same list, keeping one spacing between the cards.
        EventBus.post("myNoInternetRetry")
        AppTest.settle(list)
        // A rebuild that added another decoration would double the spacing between cards, so the
        // count must stay 1.
        assertEquals(1, list.itemDecorationCount)
    }
}
