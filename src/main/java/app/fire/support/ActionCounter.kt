/*
 * Fires a one-off HTTP GET that reports a user action on an item. record builds the URL from the
 * chosen-server setting and the personal string resource, then hands the request to a new thread
 * so the caller never waits.
 */
package app.fire.support

import android.content.Context
import com.drasania.fire.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Reports a like or a download of the item with the given store id (1000+ basic, 2000+ premium)
 * to the chosen server, which counts them into the next statistics.
 */
class ActionCounter(private val context: Context) {

    object Action {
        fun download() = "download"
        fun like() = "like"
    }

    /**
     * Sends GET <server>appsData/<personal>/actions?action=<action>&id=<id> off the main thread.
     * A failed request is dropped.
     */
    fun record(action: String, id: Int) {
        val settings = AppSettings.getInstance(context.applicationContext)
        val link = settings.chosenServerPref.value + "appsData/" + context.getString(R.string.personal) +
            "/actions?action=" + action + "&id=" + id
        thread {
            try {
                val connection = URL(link).openConnection() as HttpURLConnection
                // Reading responseCode is what sends the request and waits for the reply; the body
                // is never read.
                connection.responseCode
                connection.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
