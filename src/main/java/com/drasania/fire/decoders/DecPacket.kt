/*
 * Holds one image's bytes and its instruction text, serializable together.
 */
package com.drasania.fire.decoders

import java.io.Serializable

class DecPacket(var image: ByteArray, var instr: String) : Serializable
