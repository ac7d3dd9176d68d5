/*
 * Holds fireworks display settings as read-only properties, and only flashes may be null; unlike
 * the packet classes, it is not Serializable.
 */
package com.drasania.fire.decoders

class InstructionsPojo(
    val id: Int,
    val fireworksVariety: IntArray,
    val fireworksNr: Int,
    val fireworksSpeed: Float,
    val fireworksOpenAngle: Float,
    val fireworksMaxDim: Float,
    val kaboomDim: Float,
    val bulletWidth: Float,
    val bulletHeight: Float,
    val launchPosition: FloatArray,
    val minFireDistance: Float,
    val maxFireDistance: Float,
    val flashesDim: Float,
    val maxNrFlashes: Int,
    val flashes: FloatArray?
)
