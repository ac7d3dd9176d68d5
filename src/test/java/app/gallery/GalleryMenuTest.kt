/*
 * Goes through the gallery drawer items and the toolbar buttons and checks what each one does.
 * Depending on the item, that is closing the drawer, showing a dialog, starting a store or share
 * intent or hiding the rate item. It also checks the premium item's price text. The helper
 * dialogWith checks each new dialog and settles it before the test goes on.
 */
package app.gallery

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import billing.BillingClient
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.customs.PremiumNavItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GalleryMenuTest {
    @After
    fun stop() = AppTest.stopServer()

    /** Each drawer item does its action, the premium item shows the store's price, the toolbar opens drawer and "more" dialog. */
    @Test
    fun drawerAndToolbarItemsDoTheirActions() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        activity.onBackPressed()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Returns the newest dialog after checking that it is showing and holds the given view,
        // then lets it lay out.
        fun dialogWith(id: Int) = ShadowDialog.getLatestDialog().also {
            assertTrue(it.isShowing)
            assertNotNull(it.findViewById(id))
            AppTest.settle(it.window!!.decorView)
        }

        AppTest.tap(activity.findViewById(R.id.menuMain))
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        GallerySteps.drawerItem(activity, R.id.backNav)
        // The back item only closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        GallerySteps.drawerItem(activity, R.id.infoNav)
        dialogWith(R.id.termsText).dismiss()
        GallerySteps.drawerItem(activity, R.id.moreNav)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The more item opens a store search for the publisher's apps.
        assertEquals("market://search?q=pub:Example Studio", store.dataString)
        GallerySteps.drawerItem(activity, R.id.shareNav)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // Three stars rate the app: the rate item goes.
        GallerySteps.drawerItem(activity, R.id.rateNav)
        val rate = dialogWith(R.id.star3)
        AppTest.tap(rate.findViewById(R.id.star3))
        rate.dismiss()
        // After rating, the rate item is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rateNav).visibility)

        val premium = activity.findViewById<PremiumNavItemView>(R.id.premiumNav)
        assertEquals(View.VISIBLE, premium.visibility)
        // The second line of the premium item's sub text carries the billing client's price.
        assertEquals("pack + no ads for ${BillingClient.PRICE}", premium.subText[1])

        AppTest.tap(activity.findViewById(R.id.moreMain))
        // The toolbar's "more" button opens the dialog with the developer store button.
        dialogWith(R.id.developerStoreButton)
    }
}
