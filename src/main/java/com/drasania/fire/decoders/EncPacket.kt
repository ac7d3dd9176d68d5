/*
 * Bundles two nullable byte arrays and two nullable strings into one serializable object.
 */
package com.drasania.fire.decoders

import java.io.Serializable

class EncPacket(
    var imagePort: ByteArray?,
    var imageLand: ByteArray?,
    var instrPort: String?,
    var instrLand: String?
) :
    Serializable
