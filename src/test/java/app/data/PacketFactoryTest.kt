/*
 * Robolectric tests of PacketFactory for a built-in pack read from bundled assets and for a pack
 * read from a serialized file. The first case checks that the orientation flag chooses both the
 * image asset and the fireworksMaxDim value. It also checks that building the pack fills a setting
 * the user never set but keeps one they did. The second case checks that a non-packet file gives
 * null and that instructions without flashes still load.
 */
package app.data

import app.fire.support.AppSettings
import com.drasania.fire.decoders.EncPacket
import java.io.ObjectOutputStream
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PacketFactoryTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads a bundled asset fully into bytes, used as the expected value for the image asserts and
     * as the raw text of the instruction JSON.
     */
    private fun asset(name: String) = context.assets.open(name).readBytes()

    @Test
    fun aPackTakesTheScreensOrientationAndSeedsDefaultsThatLeaveTheUsersValues() {
        val settings = AppSettings.getInstance(context)
        settings.fireworksNumberPref.setValue(9, 1001)
        val land = PacketFactory().createBuiltIn(context, 1001, true)!!
        val port = PacketFactory().createBuiltIn(context, 1001, false)!!
        // Built-in pack 1001 draws its fireworks 0.3 of the screen wide in landscape, 0.35 upright.
        assertArrayEquals(asset("packs/1001/imageLand.jpg"), land.source!!.packet!!.image)
        assertEquals(0.3f, land.info!!.instructions!!.fireworksMaxDim)
        assertArrayEquals(asset("packs/1001/imagePort.jpg"), port.source!!.packet!!.image)
        assertEquals(0.35f, port.info!!.instructions!!.fireworksMaxDim)
        // The user's number stays; what the user never set takes the pack's value.
        assertEquals(9, settings.fireworksNumberPref.getValue(1001))
        assertEquals("1, 0, 1, 0, 1", settings.fireworksVarietyPref.getValue(1001))
    }

    @Test
    fun anUnreadableFileGivesNoPackAndAPackWithoutFlashesStillLoads() {
        val garbage = tmp.newFile().apply { writeText("not a pack") }
        // A plain text file cannot be read back as a packet, and createFromFile answers with null
        // rather than an exception.
        assertNull(PacketFactory().createFromFile(context, 1000, garbage, false))

        // Starts from the real pack 1000 portrait instructions and removes only the flashes key,
        // so the pack is valid apart from that.
        val instr = JSONObject(String(asset("packs/1000/instrPort.json"))).apply { remove("flashes") }.toString()
        val file = tmp.newFile()
        ObjectOutputStream(file.outputStream()).use {
            it.writeObject(EncPacket(asset("packs/1000/imagePort.jpg"), null, instr, null))
        }
        val pack = PacketFactory().createFromFile(context, 1000, file, false)!!
        assertEquals(1000, pack.info!!.instructions!!.id)
        assertNull(pack.info!!.instructions!!.flashes)
    }
}
