/*
 * Reads and writes the app's files: it deserializes EncPacket and PacketAtlas objects from Java
 * serialization streams, reads assets as bytes or UTF-8 text, and writes images and text into
 * filesDir or a subdirectory of it. Every method catches its own exceptions and reports failure as
 * a null result, and most print the error and send it to Crashlytics. The writing methods return
 * true or null, never false. Some methods are synchronized on the instance, so callers sharing one
 * instance don't interleave those calls; the others take no lock.
 */
package app.fire.support

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.decoders.EncPacket
import com.drasania.fire.decoders.PacketAtlas
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.OutputStream

class FileStorage {
    @Synchronized
    fun readEncPacket(file: File): EncPacket? {
        var pack: EncPacket? = null
        try {
            val fileInputStream = FileInputStream(file)
            // Closed also when the data can't be read as an EncPacket.
            fileInputStream.use {
                val objectInputStream = ObjectInputStream(fileInputStream)
                // A stream holding a different serialized type throws ClassCastException here,
                // which the catch turns into a null result.
                pack = objectInputStream.readObject() as EncPacket
                objectInputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return pack
    }

    @Synchronized
    fun readPacketAtlas(inputStream: InputStream): PacketAtlas? {
        var pack: PacketAtlas? = null
        try {
            val objectInputStream = ObjectInputStream(inputStream)
            pack = objectInputStream.readObject() as PacketAtlas
            // On success both the object stream and the caller's stream are closed here, so the
            // caller must not reuse the stream afterwards.
            objectInputStream.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return pack
    }

    fun readAssetBytes(context: Context, assetName: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            val inputStream = context.assets.open(assetName)
            bytes = inputStream.use { it.readBytes() }
        } catch (ignored: Exception) {}
        return bytes
    }

    @Synchronized
    fun saveBitmapAsImage(context: Context, decodedBytes: ByteArray, dirName: String, iconName: String, isJpg: Boolean = false): Boolean? {
        return try {
            val decryptedBytes = decodedBytes
            // submit().get() blocks until Glide has decoded the bytes, so this must run off the
            // main thread; both caches are skipped, so every call decodes afresh.
            val bitmap = Glide.with(context).asBitmap().load(decryptedBytes).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).submit().get()
            // An empty dirName writes straight into filesDir; for example, dirName "icons" gives
            // filesDir/icons/iconName.
            val fullPath = if (dirName == "") context.filesDir.absolutePath else context.filesDir.absolutePath + File.separator + dirName
            val dir = File(fullPath)
            if (!dir.exists()) dir.mkdirs()
            val fOut: OutputStream = FileOutputStream(File(fullPath, iconName))
            // Quality 100 only matters for JPEG, because PNG is lossless and ignores it.
            if (isJpg) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            else bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
            // recycle frees the pixel memory, so the bitmap can't be used after this line.
            bitmap.recycle()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    fun writeAtlasDescriptor(context: Context, dirName: String, iconName: String): Boolean? {
        return try {
            val fullPath = if (dirName == "") context.filesDir.absolutePath else context.filesDir.absolutePath + File.separator + dirName
            val dir = File(fullPath)
            if (!dir.exists()) dir.mkdirs()
            val atlasFile = File(fullPath, iconName)
            val writeAtlasDesc = FileWriter(atlasFile)
            // Fixed atlas text that maps one 1x1 region at 0,0 of sprites.png, which matches the
            // 1x1 bitmap that createBlankImage writes.
            val finalText = "sprites.png\nsize: 1, 1\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n0\n  rotate: false\n  xy: 0, 0\n  size: 1, 1\n  orig: 1, 1\n  offset: 0, 0\n  index: -1"
            writeAtlasDesc.append(finalText)
            writeAtlasDesc.flush()
            writeAtlasDesc.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    fun createBlankImage(context: Context, dirName: String, iconName: String, isJpg: Boolean): Boolean? {
        return try {
            // A new ARGB_8888 bitmap starts fully transparent; when it is saved as JPEG, which has
            // no alpha channel, the transparency is lost.
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            val fullPath = if (dirName == "") context.filesDir.absolutePath else context.filesDir.absolutePath + File.separator + dirName
            val dir = File(fullPath)
            if (!dir.exists()) dir.mkdirs()
            val fOut: OutputStream = FileOutputStream(File(fullPath, iconName))
            if (isJpg) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            else bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
            bitmap.recycle()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    @Synchronized
    fun writeTextFile(context: Context, text: String, dirName: String, fileName: String): Boolean? {
        return try {
            val fullPath = if (dirName == "") context.filesDir.absolutePath else context.filesDir.absolutePath + File.separator + dirName
            val dir = File(fullPath)
            if (!dir.exists()) dir.mkdirs()
            val atlasFile = File(fullPath, fileName)
            // FileWriter replaces any existing file with this name and writes with the platform
            // default charset, which is UTF-8 on Android.
            val writeAtlasDesc = FileWriter(atlasFile)
            writeAtlasDesc.append(text)
            writeAtlasDesc.flush()
            writeAtlasDesc.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    fun readAssetText(context: Context, assetName: String): String? {
        return try {
            val inputStream = context.assets.open(assetName)
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"), 8192)
            // use closes the reader and, through it, the asset stream, even when readText throws.
            val text = reader.use(BufferedReader::readText)
            inputStream.close()
            text
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }
}
