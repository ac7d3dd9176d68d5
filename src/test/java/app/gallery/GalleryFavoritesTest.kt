/*
 * Switches the gallery drawer to favorites twice: once with nothing liked, which shows a single
 * placeholder row, and once after liking one basic and one premium card, which shows only those
 * two. Pressing either section tab brings back the full seven-row grid.
 */
package app.gallery

import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryFavoritesTest {
    @After
    fun stop() = AppTest.stopServer()

    /** Favorites shows the placeholder with nothing liked, then just the liked basic and premium cards; a tab brings the grid back. */
    @Test
    fun favoritesShowTheLikedCardsOrThePlaceholderAndATabBringsTheGridBack() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        // Back closes the prompt popup that opens over the grid.
        activity.onBackPressed()
        val list = GallerySteps.list(activity)
        GallerySteps.drawerItem(activity, R.id.favoritesNav)
        assertEquals(1, list.adapter!!.itemCount)
        // The adapter's view type is the layout id, so a single placeholder row is recognised
        // here.
        assertEquals(R.layout.item_favorite_empty, list.adapter!!.getItemViewType(0))

        // The basic tab leaves favorites and shows the full grid again.
        AppTest.tap(activity.findViewById(R.id.buttonA), 1000)
        assertEquals(7, list.adapter!!.itemCount)
        AppTest.tap(GallerySteps.card(activity, 0).findViewById(R.id.like))
        // Cards 0 and 4 are the first basic card and the first premium card.
        AppTest.tap(GallerySteps.card(activity, 4).findViewById(R.id.like))
        GallerySteps.drawerItem(activity, R.id.favoritesNav)
        // Favorites lists only the liked cards, basic before premium.
        assertEquals(listOf("1001", "2000"), (0 until list.adapter!!.itemCount).map { GallerySteps.shown(activity, it) })

        AppTest.tap(activity.findViewById(R.id.buttonB), 1000)
        // The premium tab also leaves favorites.
        assertEquals(7, list.adapter!!.itemCount)
    }
}
