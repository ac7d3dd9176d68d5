/*
 * Walks from the drawer's premium item to the purchase popup and checks the price label. It also
 * checks that starting a purchase alone does not change the drawer label, while a completed
 * purchase does.
 */
package app.dialogs

import app.fire.support.AppState
import app.fire.support.BillingState
import app.gallery.GallerySteps
import billing.BillingClient
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.customs.GenericView
import com.drasania.fire.customs.PremiumNavItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumPopupTest {
    @After
    fun stop() {
        AppTest.stopServer()
        // Billing test state is reset after each test, so the purchase marked here does not carry
        // over.
        BillingClient.testReset()
    }

    /** The drawer's premium item opens the popup with the store's price; buying there leaves the app unpaid; a completed purchase makes it "Premium Member". */
    @Test
    fun premiumPopupShowsThePriceAndOnlyAPurchaseMakesAMember() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        // Back first closes the prompt shown over the gallery, leaving the drawer reachable.
        activity.onBackPressed()
        val nav = activity.findViewById<PremiumNavItemView>(R.id.premiumNav)
        GallerySteps.drawerItem(activity, R.id.premiumNav)
        val buy = AppState.popups.last().contentView.findViewById<GenericView>(R.id.buyButton)
        assertEquals("Go Premium   ${BillingClient.PRICE}", buy.text)

        AppTest.tap(buy, 1000)
        assertTrue(buy.isStateOn)
        assertEquals(3, BillingState.currentState())
        assertEquals("Become Premium", nav.text)

        BillingClient.testMarkPurchased()
        AppTest.settle(activity.window.decorView)
        assertEquals("Premium Member", nav.text)
        // Dismisses the popup and removes it from the shared AppState.popups list so it does not
        // remain for later tests.
        AppState.popups.removeLastOrNull()?.dismiss()
    }
}
