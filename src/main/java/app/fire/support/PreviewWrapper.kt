/*
 * Closes the preview with a local broadcast whose action is the package name followed by
 * .closePreview; the singleton only wraps a Context, and all behaviour lives in the companion.
 */
package app.fire.support

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreviewWrapper private constructor(context: Context) : ContextWrapper(context) {

    companion object : SingletonHolder<PreviewWrapper, Context>(::PreviewWrapper) {
        fun antiAnr(context: Context, newPreviewing: Boolean) {
            if (newPreviewing && AppState.supportsNougat) {
                // Only when previewing turns on and the device supports Nougat: after a short wait
                // on a background coroutine, the close broadcast is sent unless the app is paused,
                // and previewing is cleared either way.
                GlobalScope.launch {
                    val timeOut = SystemClock.uptimeMillis() + 600
                    // Polling in 100 ms steps against uptimeMillis ends the wait somewhere between
                    // 600 and about 700 ms.
                    while (SystemClock.uptimeMillis() < timeOut) delay(100)
                    if (!AppState.paused) {
                        LocalBroadcastManager.getInstance(context.applicationContext)
                            .sendBroadcast(Intent("${context.packageName}.closePreview"))
                    }
                    AppState.previewing = false
                }
            }
        }

        fun sendClosePreview(context: Context) {
            // Unlike antiAnr, this sends right away with the given context, without waiting and
            // without a pause check.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("${context.packageName}.closePreview"))
        }
    }
}
