/*
 * Checks which content server the stored paths point at: first with the single default server,
 * then after the catalogue lists two. The second server runs on PORT + 1 beside the first, so
 * stop() shuts down both.
 */
package app.pics

import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.ContentServer

@RunWith(RobolectricTestRunner::class)
class ServerChoiceTest {
    @After
    fun stop() {
        AppTest.stopServer()
        ContentServer.stop(AppTest.PORT + 1)
    }

    /** byLatency takes the server that answered; a later catalogue with two servers and weights takes the drawn one. */
    @Test
    fun pathsPointAtTheChosenServer() {
        val first = AppTest.startServer()
        val activity = AppTest.launchToMain()
        val settings = AppSettings.getInstance(activity.applicationContext)
        // Each path is the server address followed by a fixed suffix, read from an AppSettings
        // preference once the main screen has loaded.
        assertEquals(first.address + "appsData/fireworks/items/previews/", settings.serverPreviewPathPref.value)

        val second = ContentServer.start(AppTest.PORT + 1)
        // Edits the settings the first server hands out next, so the change only takes effect when
        // the gallery fetches the catalogue again.
        first.serverSettings = JSONObject(first.serverSettings)
            .put("availableServers", JSONArray(listOf(first.address, second.address)).toString())
            .put("serverManagement", "byProbability")
            .put("probability", "[0, 100]").toString()
        AppTest.openGallery(activity)
        assertEquals(second.address + "appsData/fireworks/items/pics/", settings.serverPicPathPref.value)
        // Previews follow as well: the loop ends once the second server has seen a preview
        // request.
        AppTest.until(activity.window.decorView) { second.requests.any { "/items/previews/" in it } }
    }
}
