/*
 * Sets up app-wide pieces on each activity creation and routes system events. The close receiver,
 * the launch router and the billing singleton are created in onCreate; back presses go to
 * LaunchRouter.route and focus changes to LaunchRouter.onFocusChanged. Only a fresh start counts
 * an app start and shows the splash screen.
 */
package com.drasania.fire.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.fire.support.AppSettings
import app.fire.support.BillingState
import app.fire.support.CloseReceiver
import app.fire.support.FragmentNavigator
import app.fire.support.LaunchRouter
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.drasania.fire.R

/**
 * The launcher. Hosts the screen fragments that FragmentNavigator swaps, starting with the splash
 * screen, and hands back presses and window focus to LaunchRouter.
 */
class MainActivity : AppCompatActivity(R.layout.activity_host), AndroidFragmentApplication.Callbacks
{
	private lateinit var closeReceiver : CloseReceiver
	private lateinit var launchRouter  : LaunchRouter

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		closeReceiver = CloseReceiver(this)
		launchRouter = LaunchRouter(this)
		FragmentNavigator.initialized = true
		// Connects billing, so the screens can read its state.
		BillingState.getInstance(applicationContext)
		// A recreated activity is no new start and gets its screens back from the fragment manager.
		if (savedInstanceState == null) {
			// The settings are created before the count goes up, so they see 0 on the very first start.
			val settings = AppSettings.getInstance(applicationContext)
			// After the very first start the stored count is 1.
			settings.appStartCountPref.value = settings.appStartCountPref.value + 1
			FragmentNavigator.getInstance(applicationContext).showFragment(this, "splashScreen")
		}
	}

	override fun onBackPressed()
	{
		// super is not called, so the system never finishes the activity on back; LaunchRouter
		// decides what happens.
		launchRouter.route()
	}

	override fun onWindowFocusChanged(hasFocus: Boolean)
	{
		super.onWindowFocusChanged(hasFocus)
		launchRouter.onFocusChanged(hasFocus)
	}

	override fun onDestroy()
	{
		// CloseReceiver registers itself on the app-wide manager, so it would outlive this activity.
		LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(closeReceiver)
		super.onDestroy()
	}

	// The preview never asks libGDX to exit; screens are left through FragmentNavigator.
	override fun exit() {}
}
