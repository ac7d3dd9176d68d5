/*
 * Races the catalogue download across all configured servers and navigates by the result.
 * onViewCreated launches a main-thread coroutine that starts one IO child per server; each child
 * sends its text, or null on failure, into a channel. The parent takes answers until the first
 * non-null one arrives or every server has answered. The job is kept so onDestroyView can cancel
 * the race and its children.
 */
package app.pics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.dialogs.UpdateChecker
import app.fire.support.AppSettings
import app.fire.support.FragmentNavigator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drasania.fire.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Waits for the catalogue. Every server in R.string.servers is asked at once and the first answer
 * wins: it becomes firstRespondingServerPref and its catalogue is applied. Then the update check
 * runs and the app goes on; with no answer it goes to the no-internet screen.
 */
class WaitScreenFragment : Fragment(R.layout.fragment_wait_screen)
{
	private var job : Job? = null

	override fun onHiddenChanged( hidden: Boolean )
	{
		super.onHiddenChanged( hidden )
		if( !hidden ) FragmentNavigator.currentScreen = tag!!
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// Set here rather than in onAttach: this screen is detached when left and attached again on
		// the next visit, which recreates only its view.
		FragmentNavigator.currentScreen = tag!!

		val activity = requireActivity()
		val settings = AppSettings.getInstance(activity.applicationContext)
		val navigator = FragmentNavigator.getInstance(activity.applicationContext)
		// Each server string must end in a slash, since the catalogue path is appended as is: "a/,
		// b/" gives [a/, b/].
		val servers = getString(R.string.servers).split(",").map { it.trim() }
		val catalogue = "appsData/" + getString(R.string.personal) + "/statistics.json"

		job = CoroutineScope(Dispatchers.Main).launch {
			// Capacity equals the server count, so no sender ever suspends, including late ones
			// after the winner is taken.
			val answers = Channel<Pair<String, String>?>(servers.size)
			for (server in servers) launch(Dispatchers.IO) { answers.send(readText(server + catalogue)?.let { server to it }) }
			var answer: Pair<String, String>? = null
			// Runs at most once per server: with three servers where the first two fail, the third
			// receive decides.
			for (i in servers.indices) {
				answer = answers.receive()
				if (answer != null) break
			}

			if (answer == null) {
				navigator.swapFragmentDetached(activity, "noInternetFrag", "waitScreenFrag")
				return@launch
			}
			settings.firstRespondingServerPref.value = answer.first
			settings.applyStatistics(answer.second)
			try {
				UpdateChecker().checkForUpdate(activity)
			} catch (e: Exception) {
				// A catalogue without complete update settings only skips the check.
				e.printStackTrace()
				FirebaseCrashlytics.getInstance().recordException(e)
			}
			// From the main screen (its Set button, or a purchase skipping it) the gallery comes
			// next; at the start of the app the main screen does.
			val next = if (activity.supportFragmentManager.findFragmentByTag("mainScreenFrag") != null) "picsScreenFrag" else "mainScreenFrag"
			navigator.swapFragmentDetached(activity, next, "waitScreenFrag")
		}
	}

	override fun onDestroyView()
	{
		// A screen left before the answer came does not navigate any more.
		job?.cancel()
		super.onDestroyView()
	}

	private fun readText(link: String): String? =
		try {
			// Each attempt waits at most 4 s to connect and 4 s between reads; a timeout is an
			// IOException and gives null.
			val connection = URL(link).openConnection() as HttpURLConnection
			connection.connectTimeout = 4000
			connection.readTimeout = 4000
			// use closes the reader, and with it the stream, whether or not readText throws.
			connection.inputStream.bufferedReader().use { it.readText() }
		} catch (e: IOException) {
			null
		}
}
