/*
 * Plays the two effect sounds through one SoundPool of up to six streams, and both play calls
 * check soundOn first. update is the only place soundOn changes: a set reset flag reloads it from
 * soundPref and resets the volume watcher, and the watcher's callback switches it off.
 */
package app.wallpaper

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.fire.support.MusicVolumeWatcher
import com.drasania.fire.R

/**
 * Launch and burst sounds for one effect layer. index is the layer's slot in AppState.soundResetFlags
 * (0 preview, 1 wallpaper): a set slot makes update() read the sound setting again.
 */
class SoundPlayer(context: Context, private val index: Int) {

    private val settings = AppSettings.getInstance(context.applicationContext)
    private val volumeWatcher = MusicVolumeWatcher(context)
    private var soundOn = settings.soundPref.value

    private val soundPool = SoundPool.Builder()
        .setMaxStreams(6)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    /**
     * Both loads start at construction, and the returned ids are what play takes.
     */
    private val launchSound = soundPool.load(context, R.raw.launch, 1)
    private val kaboomSound = soundPool.load(context, R.raw.kaboom, 1)

    /**
     * Called every frame. After 20 s of muted music the sounds stay off until the sound setting
     * changes again.
     */
    fun update() {
        if (AppState.soundResetFlags[index]) {
            AppState.soundResetFlags[index] = false
            soundOn = settings.soundPref.value
            volumeWatcher.resetState()
        }
        if (soundOn) volumeWatcher.monitorVolume { soundOn = false }
    }

    fun playLaunch() {
        // Launches play at 0.6 volume and priority 0, bursts at full volume and priority 1, so
        // with all six streams busy a burst can take a launch's stream.
        if (soundOn) soundPool.play(launchSound, 0.6f, 0.6f, 0, 0, 1f)
    }

    fun playKaboom() {
        if (soundOn) soundPool.play(kaboomSound, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool.release()
    }
}
