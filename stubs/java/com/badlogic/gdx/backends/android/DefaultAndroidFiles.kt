// Stand-in for the libGDX Android backend's file access (com.badlogic.gdx.backends.android DefaultAndroidFiles
// and AndroidFileHandle). Gdx.files.internal(path) reads the app's Android assets (context.assets);
// local(path) is under context.filesDir; the other types are plain java.io files.
package com.badlogic.gdx.backends.android

import android.content.res.AssetManager
import com.badlogic.gdx.Files
import com.badlogic.gdx.Files.FileType
import com.badlogic.gdx.files.FileHandle
import java.io.File
import java.io.IOException
import java.io.InputStream

internal class DefaultAndroidFiles(private val assets: AssetManager, filesDir: File) : Files {
    private val localPath = filesDir.absolutePath + "/"

    override fun getFileHandle(path: String, type: FileType): FileHandle = AndroidFileHandle(assets, localPath, File(path), type)
    override fun classpath(path: String) = getFileHandle(path, FileType.Classpath)
    override fun internal(path: String) = getFileHandle(path, FileType.Internal)
    override fun external(path: String) = getFileHandle(path, FileType.External)
    override fun absolute(path: String) = getFileHandle(path, FileType.Absolute)
    override fun local(path: String) = getFileHandle(path, FileType.Local)
    /**
     * This stub never offers external storage, so the path is null and availability false, unlike
     * the libGDX Android backend, which answers from the device's external storage when it is
     * mounted.
     */
    override fun getExternalStoragePath(): String? = null
    override fun isExternalStorageAvailable() = false
    override fun getLocalStoragePath() = localPath
    override fun isLocalStorageAvailable() = true
}

/** A FileHandle whose Internal files are Android assets and whose Local files are under localPath. */
internal class AndroidFileHandle(
    private val assets: AssetManager,
    private val localPath: String,
    file: File,
    type: FileType
) : FileHandle(file, type) {

    private val assetPath: String
        get() = file.path.replace('\\', '/')

    override fun file(): File = if (type == FileType.Local) File(localPath, file.path) else super.file()

    override fun read(): InputStream {
        if (type != FileType.Internal) return super.read()
        try {
            return assets.open(assetPath)
        } catch (e: IOException) {
            throw com.badlogic.gdx.utils.GdxRuntimeException("Error reading file: $file ($type)", e)
        }
    }

    override fun exists(): Boolean {
        if (type != FileType.Internal) return super.exists()
        return try {
            assets.open(assetPath).close()
            true
        } catch (e: IOException) {
            isDirectory
        }
    }

    override fun isDirectory(): Boolean {
        if (type != FileType.Internal) return super.isDirectory()
        return try {
            assets.list(assetPath)?.isNotEmpty() == true
        } catch (e: IOException) {
            false
        }
    }

    override fun child(name: String): FileHandle =
        AndroidFileHandle(assets, localPath, if (file.path.isEmpty()) File(name) else File(file, name), type)

    override fun sibling(name: String): FileHandle =
        AndroidFileHandle(assets, localPath, File(file.parentFile ?: File(""), name), type)

    override fun parent(): FileHandle =
        AndroidFileHandle(assets, localPath, file.parentFile ?: File(""), type)
}
