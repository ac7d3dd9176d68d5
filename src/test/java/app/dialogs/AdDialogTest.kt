/*
 * Runs the app against a local server whose store config describes a house ad. It checks that
 * leaving the gallery shows that ad at the configured size, and that closing the ad marks it as
 * clicked and finishes the activity.
 */
package app.dialogs

import android.content.res.Resources
import android.view.View
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdDialogTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun backFromGalleryShowsTheHouseAdAndItsCloseFinishesTheApp() {
        val server = AppTest.startServer()
        // linkPic points at the local server, so the ad picture download stays inside the test;
        // width and height are given as strings.
        server.storeConfig = """{"storeName": "Example Studio", "linkPic": "${server.address}appsData/fireworks/items/previews/0.jpg",
            "package": "com.example.other", "width": "300", "height": "250", "except_for": "", "only_for": "all"}"""
        val activity = AppTest.launchToMain()
        val settings = AppSettings.getInstance(activity)
        AppTest.until { settings.storeConfig.isActive }
        assertTrue(File(activity.filesDir, "picAds.jpg").length() > 0)
        AppTest.openGallery(activity)
        // the first back closes the theme prompt that opens over the grid, the second asks to exit
        activity.onBackPressed()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        AppTest.settle(dialog.window!!.decorView)
        val image = dialog.findViewById<View>(R.id.adImage).layoutParams
        val density = Resources.getSystem().displayMetrics.density
        // The size is in dp, scaled by screen density, then truncated: at density 1.5 the ad
        // becomes 450 by 375 pixels.
        assertEquals((300 * density).toInt() to (250 * density).toInt(), image.width to image.height)
        AppTest.tap(dialog.findViewById(R.id.closeButton))
        assertFalse(dialog.isShowing)
        assertTrue(settings.homeAdsClickedPref.value)
        assertTrue(activity.isFinishing)
    }
}
