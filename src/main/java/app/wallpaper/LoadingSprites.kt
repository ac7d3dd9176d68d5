package app.wallpaper

import android.content.Context
import app.data.PacketSource
import app.fire.support.FileStorage
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.GdxRuntimeException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Saves a wallpaper's back image and atlas from the packet into a per-type cache folder, then
 * queues them in the AssetManager. The owner polls checkLoaded until they are ready. Every failure
 * goes through interruptEverything, which reloads and calls onError.
 */
class LoadingSprites(
    private val context: Context,
    private val data: PacketSource,
    private val type: Int,
    private val onError: () -> Unit
) {

    private var job: Job? = null

    private var spriteImage: Sprite? = null
    private var spriteImages: TextureAtlas? = null

    @Volatile
    private var pendingLoad = false

    // -------------------------------------------------------------
    // Asset manager, file store and cached file names
    // -------------------------------------------------------------
    private val assetManager = AssetManager(LocalFileHandleResolver())
    private val store = FileStorage()

    private val spritesFile = "sprites.png"
    private val atlasFile = "sprites.atlas"
    private val backFile = "back.jpg"

    /**
     * Type 1 and any unknown type share "sp". Only type 2 uses "lw".
     */
    private val folder = when (type) {
        1 -> "sp"
        2 -> "lw"
        else -> "sp"
    }
    private fun resolvePath(relative: String): String {
        // For example, type 2 with back.jpg gives "lw/back.jpg", which LocalFileHandleResolver
        // resolves.
        return folder + File.separator + relative
    }

    // -------------------------------------------------------------
    // On assets loaded: attach sprite + atlas
    // -------------------------------------------------------------
    private fun onAssetsLoaded() {
        spriteImage = Sprite(assetManager.get(resolvePath(backFile), Texture::class.java))
        spriteImages = assetManager.get(resolvePath(atlasFile), TextureAtlas::class.java)

        if (needsRecovery()) {
            interruptEverything()
        }

        ensureAssetsCached()

        System.gc()
    }

    private fun needsRecovery(): Boolean {
        // Either texture narrower than 2 px triggers recovery.
        return spriteImage!!.texture.width < 2 || spriteImages!!.textures.elementAt(0).width < 2
    }

    // -------------------------------------------------------------
    // Asks the store for each cached file; every missing one interrupts loading
    // -------------------------------------------------------------
    @Synchronized
    private fun ensureAssetsCached() {
        // run fires only when the store returns null. Each missing file calls interruptEverything
        // separately, so onError can fire up to three times.
        store.createBlankImage(context, folder, backFile, true) ?: run {
            interruptEverything()
        }

        store.createBlankImage(context, folder, spritesFile, false) ?: run {
            interruptEverything()
        }

        store.writeAtlasDescriptor(context, folder, atlasFile) ?: run {
            interruptEverything()
        }

    }

    // -------------------------------------------------------------
    // Stops polling, releases the assets on the render thread and reports the error
    // -------------------------------------------------------------
    private fun interruptEverything() {
        // Clearing pendingLoad stops checkLoaded from polling the AssetManager that reload releases.
        pendingLoad = false
        Gdx.app.postRunnable {
            // reload disposes textures, so it runs on the render thread, and onError is called
            // right away without waiting for it.
            reload()
        }
        onError()
    }

    // -------------------------------------------------------------
    // Writes the decrypted packet to the cache and queues it for loading
    // -------------------------------------------------------------
    private fun loadEncrypted() {
        val scope = CoroutineScope(Dispatchers.Main)
        job = scope.launch(Dispatchers.IO) {
            // Nothing is polled until both assets are queued.
            pendingLoad = false

            // For other types nothing loads and pendingLoad stays false, so checkLoaded always
            // returns false and onError is never called.
            if (type != 1 && type != 2) return@launch

            // wallpaper loading
            if (data.source == null) {
                return@launch interruptEverything()
            }

            val wallpaper = data.source!!

            if (wallpaper.packet == null || wallpaper.atlas == null) {
                return@launch interruptEverything()
            }

            if (wallpaper.atlas!!.atlas == null || wallpaper.atlas!!.png == null) {
                return@launch interruptEverything()
            }

            try {
                // Step 1: Save images to cache
                store.saveBitmapAsImage(
                    context,
                    wallpaper.packet!!.image,
                    folder,
                    backFile,
                    true
                ) ?: run {
                    // A failed save reports the failure but does not stop. The later saves and the
                    // queueing still run.
                    interruptEverything()
                }

                store.saveBitmapAsImage(
                    context,
                    wallpaper.atlas!!.png!!,
                    folder,
                    spritesFile
                ) ?: run {
                    interruptEverything()
                }

                store.writeTextFile(
                    context,
                    wallpaper.atlas!!.atlas!!,
                    folder,
                    atlasFile
                ) ?: run {
                    interruptEverything()
                }

                // clean memory packet
                wallpaper.packet = null
                // The packet data is released here. From now on only the cache files hold it.
                wallpaper.atlas = null
                data.source = null

                // Step 2: Load into GPU
                launch(Dispatchers.IO) {
                    queueTexture(assetManager, resolvePath(backFile))
                    assetManager.load(resolvePath(atlasFile), TextureAtlas::class.java)
                    // Set only after both loads are queued. On an empty queue update() reports
                    // done, and onAssetsLoaded would ask for assets that were never loaded.
                    pendingLoad = true
                }

            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                interruptEverything()
            }
        }
    }

    private fun queueTexture(assetManager: AssetManager, path: String) {
        val textureParam = TextureLoader.TextureParameter().apply {
            magFilter = Texture.TextureFilter.Linear
            minFilter = Texture.TextureFilter.Linear
        }
        assetManager.load(path, Texture::class.java, textureParam)
    }

    // -------------------------------------------------------------
    // Cancels a running load, releases the asset manager and checks the cache again
    // -------------------------------------------------------------
    fun reload() {
        // Cancelling an active load clears pendingLoad, so nothing polls the emptied manager.
        job?.takeIf { it.isActive }?.let {
            it.cancel()
            pendingLoad = false
        }

        try {
            // dispose() drops every queued and loaded asset and ends the manager's loading thread;
            // every owner drops this loader after a reload. ensureAssetsCached only checks the
            // files and queues nothing.
            assetManager.dispose()
            ensureAssetsCached()
        } catch (e: GdxRuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            interruptEverything()
        }
    }

    fun checkLoaded(): Boolean {
        return try {
            // update() runs only while pendingLoad is set, and returns true once the queue is
            // drained. A failure in onAssetsLoaded clears pendingLoad, so it is not reported as
            // loaded.
            if (pendingLoad && assetManager.update()) {
                onAssetsLoaded()
                pendingLoad
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            interruptEverything()
            false
        }
    }

    fun getSprite(): Sprite? = spriteImage

    fun getAtlas(): TextureAtlas? = spriteImages

    /**
     * This init block comes after every property initializer, so assetManager, store and folder
     * are already set when loading starts.
     */
    init {
        loadEncrypted()
    }

}
