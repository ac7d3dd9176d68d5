/*
 * Feeds applyStatistics one catalogue and checks everything it derives: the basic and premium
 * lists, their counts, the stored links and file versions, and the server addresses. The catalogue
 * holds items at the id-range bounds and an id-1 "servers" entry whose likes field carries server
 * JSON. A second call, with an item whose name has no " - N" version, shows that bad data resets
 * the stored statistics to a single space.
 */
package app.fire.support

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsCatalogueTest {
    /**
     * Every field goes in as a string; the number after " - " in the name is read as the item's
     * file version.
     */
    private fun item(id: Int, name: String, downloads: Int) =
        JSONObject().put("id", "$id").put("name", name).put("likes", "0").put("downloads", "$downloads")

    /** Id ranges at their bounds, stale links dropped only for a changed version, unknown server rule, bad data reset. */
    @Test
    fun catalogueSplitsByIdRangeDropsLinksOfChangedVersionsAndForgetsBadData() {
        val settings = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        settings.firstRespondingServerPref.value = "http://first/"
        // Versions are stored before the call: id 1999 is at version 3 and id 2000 at version 1,
        // each with old links set just below.
        settings.fileVersionPref.setValue(3, 1999)
        settings.fileVersionPref.setValue(1, 2000)
        for (id in listOf("1999", "2000")) { settings.setPreviewLink(id, "old$id"); settings.setPicLink(id, "old$id") }
        val servers = JSONObject().put("availableServers", "[\"http://main/\"]").put("serverManagement", "other")
            .put("updateManagement", JSONObject())
        // The ids sit at the range bounds. 1000 and 1999 are basic, 2000 and 9999 are premium, and
        // 10000 is in neither range.
        val catalogue = JSONArray(listOf(item(1000, "A - 0", 5), item(1999, "B - 3", 9), item(2000, "C - 2", 1),
            item(9999, "D - 0", 4), item(10000, "E - 0", 50), item(1, "servers", 0).put("likes", servers.toString())))

        settings.applyStatistics(catalogue.toString())
        // Each list is sorted by downloads, highest first. Names lose their " - N" suffix, and ids
        // are kept relative to the range start: 1999 becomes 999 and 9999 becomes 7999.
        assertEquals(listOf("B" to 999, "A" to 0), settings.basicItems.map { it.name to it.id })
        assertEquals(listOf("D" to 7999, "C" to 0), settings.premiumItems.map { it.name to it.id })
        // Only the two items inside each range are counted; 10000 and the servers entry are left
        // out.
        assertEquals(2 to 2, settings.basicPicNrPref.value to settings.premiumPicNrPref.value)
        // Item 1999 still has version 3, so its old links stay; 2000 went from 1 to 2, so both its
        // links are reset to a single space.
        assertEquals(listOf("old1999", "old1999", " ", " "), listOf(settings.getPreviewLink("1999"),
            settings.getPicLink("1999"), settings.getPreviewLink("2000"), settings.getPicLink("2000")))
        assertEquals(2, settings.fileVersionPref.getValue(2000))
        // With the unrecognised serverManagement value, the main server comes from
        // availableServers while the picture path is built on the first responding server.
        assertEquals("http://main/", settings.theMainServerPref.value)
        assertEquals("http://first/appsData/fireworks/items/pics/", settings.serverPicPathPref.value)

        settings.applyStatistics(JSONArray(listOf(item(1001, "no version", 0))).toString())
        assertEquals(" ", settings.statisticsPref.value)
    }
}
