/*
 * Streams an InputStream into an OutputStream in fixed chunks, returning the byte total, and
 * collects a whole stream into an array; the input is not closed.
 */
package app.io

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyTo(
    out: OutputStream,
    bufferSize: Int = DEFAULT_BUFFER_SIZE
): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

fun InputStream.readBytes(): ByteArray {
    // available() is only an estimate, so it just sizes the starting buffer, with
    // DEFAULT_BUFFER_SIZE as the floor.
    val buffer = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, this.available()))
    copyTo(buffer)
    return buffer.toByteArray()
}
