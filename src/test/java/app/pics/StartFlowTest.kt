package app.pics

import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun startReachesMainScreenWithTheCatalogue() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val settings = AppSettings.getInstance(activity.applicationContext)
        assertEquals(3, settings.basicItems.size)
        assertEquals(3, settings.premiumItems.size)
        AppTest.openGallery(activity)
    }
}
