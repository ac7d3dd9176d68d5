/*
 * Shows a grid of basic and premium picture items, with a navigation drawer, a two-button tab bar
 * and a favorites view, inside a fragment that reacts to string events from a shared bus. Once the
 * view exists, setupGrid sizes the grid from the screen, builds the basic and premium sections and
 * calls setupMenu to wire the drawer items. It then connects the tab buttons and a scroll
 * listener, so a tap scrolls the grid and scrolling moves the tab highlight. The favorites item
 * swaps the adapter's content for liked items, and a tab tap swaps it back. The resumed flag, set
 * and cleared by lifecycle callbacks, gates bus events, and onDestroyView ends the bus
 * subscription and the scroll-polling job.
 */
package app.pics

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.drasania.fire.R
import com.drasania.fire.activities.MyDrawerLayout
import com.drasania.fire.customs.GenericView
import com.drasania.fire.customs.ImageButtonView
import com.drasania.fire.customs.NavItemView
import com.drasania.fire.customs.PremiumNavItemView
import ui.binding.MainDrawerBinding
import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import app.dialogs.AdDialog
import app.dialogs.PremiumPopupController
import app.dialogs.RateAppDialog
import app.dialogs.RateUsDialog
import app.dialogs.PopupHelper
import app.dialogs.TopRightDialog
import io.reactivex.rxjava3.disposables.Disposable
import app.gallery.items.BasicItemAdapter
import app.gallery.items.EmptyFavoriteAdapter
import app.gallery.items.PremiumHeaderAdapter
import app.gallery.items.PremiumItemAdapter
import app.gallery.items.ThemedPremiumItemAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.gallery.ThemeInfo
import app.fire.support.AppSettings
import app.fire.support.BillingState
import app.fire.support.EventBus
import app.fire.support.ExternalLinkOpener
import app.fire.support.FragmentNavigator
import app.gallery.StyleStore
import app.fire.support.viewBinding
import kotlin.math.min
import kotlin.math.sqrt

/**
 * State lives in fields set in onAttach or in locals captured by the listeners of one setupGrid
 * call.
 */
class PicsScreenFragment : Fragment(R.layout.activity_pics_screen) {

    /**
     * Accessed from listeners set up in setupGrid and setupMenu, and from refreshPremiumNav only
     * after it confirms the view exists.
     */
    private val binding by viewBinding(MainDrawerBinding::bind)

    /**
     * Set in onAttach; every method that reads activity or model relies on onAttach having run
     * first.
     */
    private lateinit var activity: FragmentActivity
    private lateinit var model: AppSettings
    private var analytics: FirebaseAnalytics? = null

    /**
     * Screen size in pixels, refreshed at the start of each setupGrid call and read only there.
     */
    private var screenHeight = 0f
    private var screenWidth = 0f
    /**
     * True between onStart and onStop, and also set by onAttach and when the fragment is shown
     * again; onEvent drops bus events while it is false.
     */
    private var resumed = false

    private var drawerLayout: MyDrawerLayout? = null
    /**
     * Mirrors the drawer state reported by the drawer listener. The back event and the menu items
     * close the drawer only when it is true, and the toolbar button opens it only when it is
     * false.
     */
    private var drawerOpen = false
    /**
     * Kept so setupMenu can remove its previous listener before adding a new one when the grid is
     * rebuilt.
     */
    private var drawerListener: DrawerLayout.DrawerListener? = null

    private var navigator: FragmentNavigator? = null

    private var disposable: Disposable? = null
    /**
     * Polling job launched by setupGrid when a matching saved theme exists; cancelled in
     * onDestroyView.
     */
    private var scrollJob: Job? = null

    // ── Event bus ────────────────────────────────────────────────────────────

    private fun onEvent(eventName: String?) {
        // Events that arrive while stopped or before the view exists are discarded, not queued; a
        // null name is also ignored.
        if (!resumed || view == null) return
        when (eventName ?: return) {
            "billingStateChange" -> refreshPremiumNav()
            "myNoInternetRetry" -> {
                // Passes this screen's tag and the no-internet screen's tag to the navigator, then
                // rebuilds the grid and menu from the current model.
                navigator?.swapFragmentDetached(activity, "picsScreenFrag", "noInternetFrag")
                setupGrid()
            }
            "myPicsScreenBack" -> {
                val settings = AppSettings.getInstance(activity.applicationContext)
                // Back is handled in priority order. An open drawer is only closed. Otherwise,
                // when billing is available, the exit flow runs and finishes the activity on the
                // UI thread once it completes. Otherwise this screen is swapped for the main
                // screen.
                when {
                    drawerOpen -> drawerLayout?.closeDrawer(GravityCompat.START)
                    BillingState.isAvailable() -> {
                        showExitFlow(activity, settings) {
                            activity.runOnUiThread { activity.finish() }
                        }
                    }
                    else -> navigator?.swapFragmentHidden(activity, "mainScreenFrag", "picsScreenFrag")
                }
            }
        }
    }

    // ── Nav menu setup ───────────────────────────────────────────────────────

    private fun setupMenu() {
        // Collect all nav items so we can track ripple state
        val navItems = ArrayList<NavItemView>().apply {
            add(binding.menuItems.backNav)
            add(binding.menuItems.favoritesNav)
            add(binding.menuItems.infoNav)
            add(binding.menuItems.moreNav)
            add(binding.menuItems.shareNav)
            // The rate item joins the ripple-tracking list only while the rate-us preference is
            // false; when it is true, the item is hidden further down and gets no listener.
            if (!model.rateUsClickedPref.value) add(binding.menuItems.rateNav)
        }

        // Checked on each click, so a tap is ignored while any tracked item is still rippling; the
        // ripple's end callback, not the click, performs the action. The favorites item is in this
        // list, but its own listener in setupGrid checks only itself.
        fun anyRippling() = navItems.any { it.isRippling() }

        binding.menuItems.backNav.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!anyRippling()) binding.menuItems.backNav.startRipple()
            }
            override fun onRippleEnd() {
                if (drawerOpen) drawerLayout?.closeDrawer(GravityCompat.START)
                trackButton("backNav")
            }
        })

        binding.menuItems.infoNav.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!anyRippling()) binding.menuItems.infoNav.startRipple()
            }
            override fun onRippleEnd() {
                // The dialog's callback hides the rate item and drops it from the tracking list,
                // so later ripple checks skip it.
                RateAppDialog().showRateDialog(activity) {
                    binding.menuItems.rateNav.visibility = View.GONE
                    navItems.remove(binding.menuItems.rateNav)
                }
                trackButton("infoNav")
            }
        })

        binding.menuItems.moreNav.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!anyRippling()) binding.menuItems.moreNav.startRipple()
            }
            override fun onRippleEnd() {
                val developerName = model.storeConfig.storeName
                // An empty name is treated as unavailable and shows the no-internet toast instead.
                if (developerName != "") {
                    // The store app is tried first with a market search for the publisher name. If
                    // no activity handles that intent, the web URL is opened through
                    // ExternalLinkOpener instead.
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:$developerName")
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        ExternalLinkOpener(
                            activity,
                            "https://play.google.com/store/apps/developer?id=$developerName"
                        )
                    }
                } else {
                    Toast.makeText(activity.applicationContext, "No internet, try again", Toast.LENGTH_LONG).show()
                }
                trackButton("moreNav")
            }
        })

        binding.menuItems.shareNav.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!anyRippling()) binding.menuItems.shareNav.startRipple()
            }
            override fun onRippleEnd() {
                // Shares a plain-text store link, built from this app's package name, through a
                // chooser.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" +
                            activity.applicationContext.packageName
                    )
                }
                // Any exception from starting the chooser is reported to Crashlytics and shown as
                // a toast, so the menu stays usable.
                try {
                    startActivity(Intent.createChooser(intent, "Share this app with your friends..."))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Toast.makeText(activity, "We found no apps on your phone to handle sharing functionality!", Toast.LENGTH_LONG).show()
                }
                trackButton("shareNav")
            }
        })

        if (!model.rateUsClickedPref.value) {
            binding.menuItems.rateNav.setListener(object : NavItemView.ClickListener {
                override fun onClick() {
                    if (!anyRippling()) binding.menuItems.rateNav.startRipple()
                }
                override fun onRippleEnd() {
                    RateUsDialog().show(
                        activity,
                        "Back",
                        {
                            binding.menuItems.rateNav.visibility = View.GONE
                            navItems.remove(binding.menuItems.rateNav)
                        },
                        {}
                    )
                    trackButton("rateNav")
                }
            })
        } else {
            binding.menuItems.rateNav.visibility = View.GONE
        }

        // Sets the premium item's visibility and text before its listener is attached; the item is
        // refreshed again on each drawer open and on billingStateChange events.
        refreshPremiumNav()

        binding.menuItems.premiumNav.setListener(object : PremiumNavItemView.ClickListener {
            override fun onClick() {
                if (!anyRippling()) binding.menuItems.premiumNav.startRipple()
            }
            override fun onRippleEnd() {
                // The popup is shown only when premium is active; otherwise the ripple ends with
                // just the analytics event.
                if (BillingState.isPremiumActive()) {
                    PremiumPopupController().show(activity, this@PicsScreenFragment)
                }
                trackButton("adFreeNav")
            }
        })

        // Drawer layout listener for premium refresh on open; a rebuild replaces the earlier one
        drawerListener?.let { drawerLayout?.removeDrawerListener(it) }
        // The drawer is looked up in the activity's view tree, not in the fragment's binding.
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                refreshPremiumNav()
                drawerOpen = true
            }
            override fun onDrawerClosed(drawerView: View) {
                drawerOpen = false
            }
            override fun onDrawerStateChanged(newState: Int) {}
        }.also { drawerListener = it })

        // Toolbar menu button
        binding.toolbar.menuMain.setListener(object : ImageButtonView.ClickListener {
            // The toolbar buttons start their ripple without the anyRippling check that the drawer
            // items use.
            override fun onClick() {
                binding.toolbar.menuMain.startRipple()
            }
            override fun onRippleEnd() {
                if (!drawerOpen) drawerLayout?.openDrawer(GravityCompat.START)
                trackButton("openNavMenu")
            }
        })

        // Toolbar more button
        binding.toolbar.moreMain.setListener(object : ImageButtonView.ClickListener {
            override fun onClick() {
                binding.toolbar.moreMain.startRipple()
            }
            override fun onRippleEnd() {
                TopRightDialog().showTopRight(activity)
                trackButton("moreToolbar")
            }
        })
    }

    // ── Premium nav refresh ──────────────────────────────────────────────────

    private fun refreshPremiumNav() {
        // Runs on the UI thread whatever the calling thread. The view is checked inside the posted
        // block because it may be destroyed by the time the block runs.
        activity.runOnUiThread {
            if (view == null) return@runOnUiThread
            // Maps the billing state number to the premium item: 0 or 1 hide it, 2 shows the
            // member text, and 3 shows the purchase text with the current price. Any other value
            // leaves the item as it was.
            when (BillingState.currentState()) {
                0, 1 -> {
                    binding.menuItems.premiumNav.visibility = View.GONE
                }
                2 -> {
                    binding.menuItems.premiumNav.visibility = View.VISIBLE
                    binding.menuItems.premiumNav.setTexts(
                        "Premium Member",
                        arrayOf("You are a premium", "member")
                    )
                }
                3 -> {
                    val billing = BillingState.getInstance(activity.applicationContext)
                    binding.menuItems.premiumNav.visibility = View.VISIBLE
                    binding.menuItems.premiumNav.setTexts(
                        "Become Premium",
                        arrayOf(
                            "Unlock all in Premium",
                            "pack + no ads for ${billing.price.value}"
                        )
                    )
                }
            }
        }
    }

    // ── Grid setup ───────────────────────────────────────────────────────────

    private fun setupGrid() {
        // Called from onViewCreated and from the retry event. Each call builds a new adapter,
        // layout manager, decoration and listeners, and new local tab state.
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        // Geometric mean of the screen sides, for proportional sizing
        val diagonal = sqrt(screenWidth * screenHeight)

        // Grid column count, at most 4
        val columns = min(
            (screenWidth / (0.0022f * diagonal * 130.0f)).toInt(),
            4
        )

        // Item height derived from screen width and column count
        val itemHeight = screenWidth * 1.46f / columns

        // Worked example for a 1080 x 1920 screen: diagonal = sqrt(1080 * 1920) = 1440, and the
        // column divisor is 0.0022 * 1440 * 130 ≈ 411.8. So columns = (1080 / 411.8).toInt() = 2,
        // and itemHeight = 1080 * 1.46 / 2 = 788.4 pixels.
        val adapter = GroupAdapter<GroupieViewHolder>()
        adapter.spanCount = columns
        val gridLayoutManager = GridLayoutManager(activity, adapter.spanCount)
        // The span lookup comes from the adapter, so each Groupie item can set how many columns it
        // spans.
        gridLayoutManager.spanSizeLookup = adapter.spanSizeLookup
        // Border padding = 1.8% of diagonal
        val padding = (0.018f * diagonal).toInt()
        // For the 1080 x 1920 example, padding is (0.018 * 1440).toInt() = 25 pixels. It is
        // applied around the list and around each item by the decoration below; clipToPadding
        // false lets items scroll into the padding area.
        binding.recyclerView.run {
            layoutManager = gridLayoutManager
            this.adapter = adapter
            setPadding(padding, padding, padding, padding)
            clipToPadding = false
            clipChildren = false
            setHasFixedSize(true)
            // A rebuild on the same view replaces the earlier grid's spacing instead of adding to it.
            if (itemDecorationCount > 0) removeItemDecorationAt(0)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.set(padding, padding, padding, padding)
                }
            })
        }

        // One adapter per basic item, each given its index into model.basicItems rather than the
        // item itself.
        val basicCount = model.basicItems.size
        val basicItems = ArrayList<Group>(basicCount).apply {
            for (i in 0 until basicCount) {
                add(BasicItemAdapter(activity, diagonal, itemHeight, columns, model, i))
            }
        }

        // Copy of the saved theme, if any
        val theme: ThemeInfo? = StyleStore.savedTheme()?.let {
            ThemeInfo(it.name, it.ids, it.link)
        }

        val premiumItems = ArrayList<Group>()
        val isPremiumMode: Boolean
        // Themed mode applies only when the saved theme's name equals the current theme name;
        // otherwise plain premium adapters are built over the unchanged list.
        if (theme != null && theme.name == StyleStore.currentThemeName()) {
            // Reorder premium items so themed items appear first
            val themedItems = model.premiumItems.filter { theme.ids!!.contains(it.id) }
            for (item in themedItems) {
                // This reorders the shared model list in place. From here on, index i in
                // ThemedPremiumItemAdapter and in showFavorites refers to the new order.
                model.premiumItems.remove(item)
            }
            // Example: premium ids [a, b, c, d] with theme ids {c, a} give themedItems [a, c] in
            // model order. After the removals and this insert at 0, the list is [a, c, b, d].
            model.premiumItems.addAll(0, themedItems)

            val premiumCount = model.premiumItems.size
            for (i in 0 until premiumCount) {
                premiumItems.add(
                    ThemedPremiumItemAdapter(activity, diagonal, itemHeight, columns, model, i, theme)
                )
            }
            isPremiumMode = true
        } else {
            val premiumCount = model.premiumItems.size
            for (i in 0 until premiumCount) {
                premiumItems.add(
                    PremiumItemAdapter(activity, diagonal, itemHeight, columns, model, i)
                )
            }
            isPremiumMode = false
        }

        // Basic section (no header)
        val basicSection = Section()
        // These two calls run on every grid build, after the saved theme has already been read
        // above.
        PopupHelper().show(activity)
        StyleStore.setSelectedTheme(null)
        basicSection.add(Section(basicItems))

        // Premium section (with header)
        val premiumSection = Section().apply {
            // The header takes one adapter position before the premium items, which is why premium
            // scrolls target premiumPosition + 1.
            add(PremiumHeaderAdapter(dpToPx(45f)))
            add(Section(premiumItems))
        }

        // Filled with the favorites when the favorites nav item is used
        val favoritesSection = Section()

        // Only the basic and premium sections go into the adapter; showFavorites later clears them
        // out and adds favoritesSection.
        adapter.add(basicSection)
        adapter.add(premiumSection)
        // setupMenu runs again on every grid build, so its drawer listener and nav listeners are
        // reset each time.
        setupMenu()

        // Flat adapter positions of each section's first item: basicPosition is 0, and
        // premiumPosition equals the basic item count. For example, 12 basic items put the header
        // at 12 and the first premium item at 13. Both are captured once here and assume the full
        // two-section layout.
        val basicPosition = adapter.getAdapterPosition(basicSection)
        val premiumPosition = adapter.getAdapterPosition(premiumSection)
        val toggleButtons = arrayOf(binding.tabBar.buttonA, binding.tabBar.buttonB)

        // With a matching saved theme, scroll to the premium section once a tab button is active
        if (isPremiumMode) {
            // Polls every 100 ms until either tab button reports activated, then scrolls on the UI
            // thread. The loop is cancelled when the view is destroyed.
            scrollJob = GlobalScope.launch {
                // Reads the tab buttons' activated flag from a background coroutine; the scroll
                // itself is posted to the UI thread.
                while (!toggleButtons[0].viewActivated && !toggleButtons[1].viewActivated) {
                    delay(100)
                }
                // Uses the same jump then smooth-scroll pair to the first premium item as the
                // premium tab tap.
                activity.runOnUiThread {
                    val scrollPos = premiumPosition + 1
                    gridLayoutManager.scrollToPosition(scrollPos)
                    binding.recyclerView.smoothScrollToPosition(scrollPos)
                }
            }
        }

        // Selected tab: 0 basic, 1 premium, 2 favorites
        var selectedTab = 0
        for (tabIndex in 0 until 2) {
            toggleButtons[tabIndex].setListener(object : GenericView.ClickListener {
                override fun onClick() {
                    // A tap is ignored while either button is animating. Otherwise the tapped
                    // button turns on with false and the other turns off; the scroll listener
                    // turns buttons on with true instead.
                    if (noTabAnimating(toggleButtons)) {
                        for (j in toggleButtons.indices) {
                            if (j != tabIndex) {
                                toggleButtons[j].setStateOff()
                            } else {
                                toggleButtons[j].setStateOn(false)
                            }
                        }
                    }
                }
                // Acts only on changes not caused by scrolling. Tab 0 from premium jumps to the
                // top, and tab 0 from favorites restores both sections without scrolling. Tab 1
                // from basic scrolls to the first premium item; from favorites it restores both
                // sections first, since the stored positions refer to that layout.
                override fun onStateChanged(fromScroll: Boolean) {
                    if (tabIndex == 0) {
                        if (!fromScroll) {
                            if (selectedTab == 1) {
                                gridLayoutManager.scrollToPosition(basicPosition)
                            } else if (selectedTab > 1) {
                                showAllSections(adapter, basicSection, premiumSection)
                            }
                            trackButton("basicTapBar")
                        }
                    } else if (tabIndex == 1 && !fromScroll) {
                        if (selectedTab == 0) {
                            gridLayoutManager.scrollToPosition(premiumPosition + 1)
                            binding.recyclerView.smoothScrollToPosition(premiumPosition + 1)
                        } else if (selectedTab > 1) {
                            showAllSections(adapter, basicSection, premiumSection)
                            gridLayoutManager.scrollToPosition(premiumPosition + 1)
                            binding.recyclerView.smoothScrollToPosition(premiumPosition + 1)
                        }
                        trackButton("premiumTapBar")
                    }
                    // selectedTab is updated also when the grid's scroll moved the highlight, though
                    // that performs no scroll or restore.
                    selectedTab = tabIndex
                }
            })
        }

        // Favorites nav item
        binding.menuItems.favoritesNav.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!binding.menuItems.favoritesNav.isRippling()) {
                    binding.menuItems.favoritesNav.startRipple()
                }
            }
            override fun onRippleEnd() {
                // Scrolls to position 0 before the adapter content is replaced by favorites.
                gridLayoutManager.scrollToPosition(basicPosition)
                showFavorites(diagonal, itemHeight, columns, favoritesSection, adapter)
                // A value of 2 stops the scroll listener from moving the tab highlight while
                // favorites are shown, and makes the next tab tap restore both sections.
                selectedTab = 2
                for (button in toggleButtons) {
                    button.setStateOff()
                }
                if (drawerOpen) drawerLayout?.closeDrawer(GravityCompat.START)
                trackButton("favoritesNav")
            }
        })

        // Keep the tab buttons in sync with the scroll position
        var lastPosition = 0
        // Clearing first keeps only this build's listener; otherwise a rebuild would stack
        // listeners that hold stale positions.
        binding.recyclerView.clearOnScrollListeners()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (selectedTab < 2) {
                    var position = gridLayoutManager.findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out; the last
                    // position is reused so that a moment with no items does not flip the tabs.
                    if (position < 0) {
                        position = lastPosition
                    }
                    if (lastPosition != position) {
                        // Any position at or past the premium header counts as premium. With 12
                        // basic items, a first visible position of 11 highlights basic and 12
                        // highlights premium. The highlight changes only when the first visible
                        // position changed and no button is animating.
                        if (position >= premiumPosition) {
                            if (noTabAnimating(toggleButtons)) {
                                toggleButtons[0].setStateOff()
                                toggleButtons[1].setStateOn(true)
                            }
                        } else if (noTabAnimating(toggleButtons)) {
                            toggleButtons[0].setStateOn(true)
                            toggleButtons[1].setStateOff()
                        }
                    }
                    lastPosition = position
                }
            }
        })
    }

    /**
     * Rebuilds favoritesSection from liked items and makes it the adapter's only content;
     * showAllSections reverses this.
     */
    private fun showFavorites(
        diagonal: Float,
        itemHeight: Float,
        columns: Int,
        section: Section,
        adapter: GroupAdapter<GroupieViewHolder>
    ) {
        val basicFavorites = ArrayList<Group>()
        val premiumFavorites = ArrayList<Group>()

        // Loops over the stats count but indexes basicItems, so that count must not exceed the
        // item list size.
        val basicCount = model.basicPicNrPref.value
        for (i in 0 until basicCount) {
            // Liked state is looked up by item id under the basic or premium prefix, while the
            // adapter gets the list index i.
            if (model.getIndexedBoolean(model.likedBasicPrefix, model.basicItems[i].id)) {
                basicFavorites.add(BasicItemAdapter(activity, diagonal, itemHeight, columns, model, i))
            }
        }

        val premiumCount = model.premiumPicNrPref.value
        for (i in 0 until premiumCount) {
            // Premium favorites use the plain PremiumItemAdapter even when the grid shows themed
            // items, and they index the premium list as it stands after any theme reordering.
            if (model.getIndexedBoolean(model.likedPremiumPrefix, model.premiumItems[i].id)) {
                premiumFavorites.add(PremiumItemAdapter(activity, diagonal, itemHeight, columns, model, i))
            }
        }

        // favoritesSection is reused across calls, so clearing it first keeps repeated openings
        // from duplicating items.
        section.clear()
        if (basicFavorites.size != 0) {
            section.add(Section(basicFavorites))
        }
        if (premiumFavorites.size != 0) {
            section.add(Section(premiumFavorites))
        }
        adapter.clear()
        // itemCount counts the flattened items of the nested sections, so 0 means no likes in
        // either list, and the placeholder is shown instead.
        if (section.itemCount == 0) {
            section.add(EmptyFavoriteAdapter())
        }
        adapter.add(section)
    }

    /**
     * Puts back the same basic and premium Section objects built in setupGrid, so their items and
     * positions return unchanged.
     */
    private fun showAllSections(
        adapter: GroupAdapter<GroupieViewHolder>,
        basicSection: Section,
        premiumSection: Section
    ) {
        adapter.clear()
        adapter.add(basicSection)
        adapter.add(premiumSection)
    }

    /**
     * Checks only the first two views, which matches the two tab buttons passed in.
     */
    private fun noTabAnimating(views: Array<GenericView>): Boolean =
        !views[0].isAnimating() && !views[1].isAnimating()

    // ── Back flow ────────────────────────────────────────────────────────────

    private fun showExitFlow(activity: Activity, settings: AppSettings, onDone: () -> Unit) {
        // Compares the computed mode with the three known modes in turn. In each branch, onDone
        // runs only if the activity is neither destroyed nor finishing by then. A mode matching
        // none of them calls nothing, so the activity stays open.
        val backAction = settings.computeAdMode()
        if (backAction == settings.adModeRateUs) {
            RateUsDialog().show(
                activity,
                rated = {},
                totalFinish = {
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        // The rated callback does nothing; only totalFinish can lead to finishing.
                        onDone()
                    }
                }
            )
        } else if (backAction == settings.adModeHouseAd) {
            AdDialog().showAdDialog(activity) {
                if (!activity.isDestroyed && !activity.isFinishing) {
                    onDone()
                }
            }
        } else if (backAction == settings.adModeNone && !activity.isDestroyed && !activity.isFinishing) {
            onDone()
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun trackButton(name: String) {
        // Does nothing when analytics is null. Every button logs the same event name, with this
        // screen's name and a per-button name.
        analytics?.logEvent("myButtonPress") {
            param("myScreenName", "PicsScreen")
            param("myButtonName", name)
        }
    }

    /**
     * Uses the system density, not the fragment's resources; at density 3.0, the 45 dp header is
     * 135 pixels.
     */
    private fun dpToPx(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density).toInt()

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Initialises the lateinit fields the rest of the class reads; resumed is set here as well
        // as in onStart.
        activity = requireActivity()
        model = AppSettings.getInstance(activity.applicationContext)
        analytics = Firebase.analytics
        analytics?.logEvent("myOpenScreen") {
            param("myScreenName", "PicsScreen")
        }
        navigator = FragmentNavigator.getInstance(activity.applicationContext)
        resumed = true
        // tag!! throws if the fragment was added without a tag.
        FragmentNavigator.currentScreen = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fade transition plays when the fragment enters.
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again re-enables events and records it as the current screen.
        // Hiding does not clear resumed; only onStop does.
        if (!hidden) {
            resumed = true
            FragmentNavigator.currentScreen = tag!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again here: attaching a detached fragment recreates only its view, without onAttach.
        navigator = FragmentNavigator.getInstance(activity.applicationContext)
        // Grid and menu are built before subscribing, so events such as billingStateChange find
        // the views already wired.
        setupGrid()
        // The subscription is stored so onDestroyView can dispose it; each view creation adds a
        // new one.
        disposable = EventBus.observe(String::class.java).subscribe { onEvent(it) }
    }

    override fun onStart() {
        resumed = true
        super.onStart()
    }

    override fun onStop() {
        resumed = false
        super.onStop()
    }

    override fun onDestroyView() {
        // Stops events reaching a destroyed view. A null navigator makes later navigation calls
        // no-ops until the view is created again.
        disposable?.dispose()
        // Stops the polling loop, which would otherwise keep reading tab buttons of a destroyed
        // view.
        scrollJob?.cancel()
        navigator = null
        super.onDestroyView()
    }
}
