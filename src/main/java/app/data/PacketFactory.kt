/*
 * Turns a pack's encoded fields into a PacketSource for one screen orientation. Both entry points
 * gather an EncPacket, either from a downloaded file through FileStorage or from four asset files,
 * and hand it to create. create picks the portrait or landscape image and instruction text, parses
 * the instructions, loads the shared sprite atlas and writes the pack's values as setting
 * defaults. Any exception on that path is printed, reported to Crashlytics and turned into null,
 * so callers only need a null check.
 */
package app.data

import android.content.Context
import app.fire.support.AppSettings
import app.fire.support.FileStorage
import com.drasania.fire.decoders.DecPacket
import com.drasania.fire.decoders.EncPacket
import com.drasania.fire.decoders.InstructionsPojo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a PacketSource from a downloaded pack file or from a pack shipped in the assets. Either
 * returns null when the pack can't be parsed.
 */
class PacketFactory {

    private val store = FileStorage()

    fun createFromFile(context: Context, packId: Int, file: File, isLandscape: Boolean): PacketSource? {
        // If readEncPacket yields null, create returns null at its first step without touching the
        // assets or the settings.
        return create(context, packId, store.readEncPacket(file), isLandscape)
    }

    /**
     * A built-in pack lives in assets/packs/<packId>/ as the four EncPacket fields, one file each.
     */
    fun createBuiltIn(context: Context, packId: Int, isLandscape: Boolean): PacketSource? {
        val folder = "packs/$packId/"
        val pack = EncPacket(
            store.readAssetBytes(context, folder + "imagePort.jpg"),
            store.readAssetBytes(context, folder + "imageLand.jpg"),
            store.readAssetText(context, folder + "instrPort.json"),
            store.readAssetText(context, folder + "instrLand.json")
        )
        return create(context, packId, pack, isLandscape)
    }

    private fun create(context: Context, packId: Int, pack: EncPacket?, isLandscape: Boolean): PacketSource? {
        return try {
            // A missing pack, or a missing image or instruction text for the chosen orientation,
            // returns null before any parsing. With isLandscape false, only imagePort and
            // instrPort are read.
            val image = (if (isLandscape) pack?.imageLand else pack?.imagePort) ?: return null
            val instr = (if (isLandscape) pack?.instrLand else pack?.instrPort) ?: return null
            val instructions = parseInstructions(instr)
            // The atlas is opened only after the instructions parsed, so malformed JSON fails
            // before the asset is read.
            val atlas = store.readPacketAtlas(context.assets.open(ATLAS_ASSET)) ?: return null
            // Defaults are written only once image, instructions and atlas are all in hand, so a
            // pack that fails earlier leaves the settings as they were.
            seedDefaults(context, packId, instructions)
            // DecPacket keeps the raw instruction text next to the image, while Info carries the
            // parsed form.
            PacketSource(PacketSource.Content(DecPacket(image, instr), atlas), PacketSource.Info(instructions))
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * The keys are InstructionsPojo's parameter names; flashes may be absent.
     */
    private fun parseInstructions(text: String): InstructionsPojo {
        // JSONObject throws JSONException on malformed text or on a missing required key; create
        // catches it and returns null.
        val json = JSONObject(text)
        return InstructionsPojo(
            json.getInt("id"),
            json.getJSONArray("fireworksVariety").let { a -> IntArray(a.length()) { a.getInt(it) } },
            json.getInt("fireworksNr"),
            json.getDouble("fireworksSpeed").toFloat(),
            json.getDouble("fireworksOpenAngle").toFloat(),
            json.getDouble("fireworksMaxDim").toFloat(),
            json.getDouble("kaboomDim").toFloat(),
            json.getDouble("bulletWidth").toFloat(),
            json.getDouble("bulletHeight").toFloat(),
            floats(json.getJSONArray("launchPosition")),
            json.getDouble("minFireDistance").toFloat(),
            json.getDouble("maxFireDistance").toFloat(),
            json.getDouble("flashesDim").toFloat(),
            json.getInt("maxNrFlashes"),
            json.optJSONArray("flashes")?.let { floats(it) }
        )
    }

    /**
     * Reads each element as a double and narrows it to Float: [1, 2.5] gives floatArrayOf(1f,
     * 2.5f).
     */
    private fun floats(a: JSONArray) = FloatArray(a.length()) { a.getDouble(it).toFloat() }

    /**
     * The pack's values become the defaults of its settings, so the effects start from them and a
     * reset returns to them. Values the user has set stay.
     */
    private fun seedDefaults(context: Context, packId: Int, instructions: InstructionsPojo) {
        val settings = AppSettings.getInstance(context.applicationContext)
        settings.fireworksNumberPref.setDefaultValue(instructions.fireworksNr, packId)
        settings.fireworksSpeedPref.setDefaultValue(instructions.fireworksSpeed, packId)
        // The variety IntArray is stored as text, so [3, 5, 7] becomes "3, 5, 7".
        settings.fireworksVarietyPref.setDefaultValue(instructions.fireworksVariety.joinToString(", "), packId)
        settings.maxNrFlashesPref.setDefaultValue(instructions.maxNrFlashes, packId)
    }

    companion object {
        /** The firework sprite atlas every pack uses: a serialized PacketAtlas. */
        private const val ATLAS_ASSET = "atlas/sprites.pack"
    }
}
