/*
 * Pairs nullable png bytes with nullable atlas text in a serializable holder.
 */
package com.drasania.fire.decoders

import java.io.Serializable

class PacketAtlas(val png: ByteArray?, val atlas: String?) : Serializable
