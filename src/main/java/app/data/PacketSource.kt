/*
 * Holds one pack in two parts: Content, the decoded image and atlas that can be released, and
 * Info, the parsed instructions.
 */
package app.data

import com.drasania.fire.decoders.DecPacket
import com.drasania.fire.decoders.InstructionsPojo
import com.drasania.fire.decoders.PacketAtlas

/**
 * One loaded pack. LoadingSprites empties source once the images are cached; info stays for the
 * effect layers.
 */
class PacketSource(var source: Content?, val info: Info?) {

    class Content(var packet: DecPacket?, var atlas: PacketAtlas?)

    class Info(val instructions: InstructionsPojo?)
}
