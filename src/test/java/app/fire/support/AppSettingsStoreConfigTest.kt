/*
 * Sends store configs through an id-0 "store" entry whose likes field holds the banner JSON, one
 * applyStatistics call per config. Banner links point at the local server's preview path, so the
 * server's request log shows exactly which configs loaded their picture.
 */
package app.fire.support

import com.drasania.fire.AppTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreConfigTest {
    @After
    fun stop() = AppTest.stopServer()

    /** The banner loads only when only_for names this app (or "all") and except_for does not; each new config starts inactive. */
    @Test
    fun bannerLoadsOnlyForThisAppUnlessExcluded() {
        val server = AppTest.startServer()
        val settings = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        // The id in the file name marks which config a recorded preview request came from.
        val link = { id: Int -> server.address + "appsData/fireworks/items/previews/$id.jpg" }
        fun apply(linkPic: String, onlyFor: String, exceptFor: String) = settings.applyStatistics(JSONArray().put(
            JSONObject().put("id", "0").put("name", "store").put("downloads", "0").put("likes", JSONObject()
                .put("storeName", "S").put("linkPic", linkPic).put("package", "p").put("width", "3").put("height", "2")
                .put("only_for", onlyFor).put("except_for", exceptFor).toString())).toString())

        apply(link(0), "other,fireworks", "other2")
        // This app appears in only_for and not in except_for, so the banner loads. The picture
        // loads asynchronously, so the test waits until the config turns active.
        AppTest.until { settings.storeConfig.isActive }
        apply(link(1001), "all", "fireworks")
        // A config whose except_for names this app starts inactive and stays so.
        assertFalse(settings.storeConfig.isActive)
        // An only_for list without this app loads nothing.
        apply(link(1002), "other", "")
        apply("none", "all", "")
        // A linkPic that is not a link is still kept as the config's picture value.
        assertEquals("none", settings.storeConfig.linkPic)
        apply(link(1000), "all", "")
        AppTest.until { settings.storeConfig.isActive }
        // Only configs 0 and 1000 fetched their pictures; 1001 was excluded and 1002 was not meant
        // for this app.
        assertEquals(listOf(0, 1000), server.requests.filter { "/previews/" in it }.map { it.substringAfterLast('/').removeSuffix(".jpg").toInt() })
    }
}
