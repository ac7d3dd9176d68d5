/*
 * Draws one premium card in a Groupie grid and wires up its like button and tap. bind derives the
 * remote image number from the item id, sizes the card, badge, like button and star from
 * itemHeight, and loads the preview with Glide, remembering the first URL that loads. A tap on the
 * image marks the item watched, records a first download, fills AppState with the item's mode, id
 * and title, and swaps to the preview screen. All per-item state goes through AppSettings flags
 * keyed by item id, so it outlives the card and is shared by every card showing that item.
 */
package app.gallery.items

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.fire.support.ActionCounter
import app.fire.support.ActionCounter.Action
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.fire.support.FragmentNavigator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import app.gallery.ThemeInfo
import app.gallery.base.ItemAdapter
import ui.binding.NewCardBinding

/**
 * Binds one card for the premium item at itemIndex in dataSource.premiumItems. Likes, downloads
 * and the watched mark are keyed by that item's id.
 */
class ThemedPremiumItemAdapter(
    private val activity: FragmentActivity,
    private val scale: Float,
    private val itemHeight: Float,
    private val columnCount: Int,
    private val dataSource: AppSettings,
    private val itemIndex: Int,
    private val theme: ThemeInfo
) : ItemAdapter<NewCardBinding>() {

    /**
     * Checked once per card. Below API 21 the card gets no elevation, and Glide rounds the corners
     * instead.
     */
    private val hasElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    override fun getLayoutRes(): Int = R.layout.item_premium_new

    override fun bindView(view: View): NewCardBinding = NewCardBinding.bind(view)

    /**
     * Integer division: count 12 with columnCount 3 gives 4. A columnCount of 0 throws
     * ArithmeticException.
     */
    override fun getSpanSize(count: Int, position: Int): Int = count / columnCount

    /**
     * itemNumber is the offset remote number from bind and is used only for the stat; every stored
     * flag uses the plain id.
     */
    private fun onPremiumClick(itemNumber: Int, view: View) {
        // Ignore repeated taps within 1.5 seconds
        if (SystemClock.uptimeMillis() > AppState.deadline) {
            // The deadline lives in AppState, so one tap blocks taps on every card for 1.5 s, not
            // just this one.
            AppState.deadline = SystemClock.uptimeMillis() + 1500

            // The download stat and the downloads++ happen only once per item id, guarded by the
            // alreadyDownlPremiumPrefix flag set just below.
            if (!dataSource.getIndexedBoolean(dataSource.alreadyDownlPremiumPrefix, dataSource.premiumItems[itemIndex].id)) {
                // The report runs on its own thread, so the tap goes on at once.
                ActionCounter(activity.applicationContext).record(Action.download(), itemNumber)
                // The count changes in the shared premiumItems list, not on this card.
                dataSource.premiumItems[itemIndex].downloads++
                dataSource.putIndexedBoolean(dataSource.alreadyDownlPremiumPrefix, dataSource.premiumItems[itemIndex].id, true)
            }

            // Set on every accepted tap, including repeat ones.
            dataSource.watchedPref.setValue(true, dataSource.premiumItems[itemIndex].id)
            // Mode, counter and title are all written before the swap below, so whatever the next
            // screen reads from AppState describes this item.
            AppState.mode = "premium"
            AppState.counter = dataSource.premiumItems[itemIndex].id
            AppState.title = dataSource.premiumItems[itemIndex].name
            FragmentNavigator.getInstance(activity.applicationContext)
                .swapFragmentHidden(activity, "showPreviewFrag", "picsScreenFrag")
        }
    }

    /**
     * Scales by the scale argument: value 10 with scale 1000 gives 0.0022 * 10 * 1000 = 22.
     */
    private fun scaleDp(value: Float): Float = 0.0022f * value * scale

    /**
     * The API 21 call (elevation) is guarded at runtime by hasElevation.
     */
    @SuppressLint("NewApi")
    override fun bind(viewBinding: NewCardBinding, position: Int) {
        // Remote image numbers are the item id offset by 2000
        val itemNumber = dataSource.premiumItems[itemIndex].id + 2000
        // The preview path is used as is: a path ending in previews/ with item id 5 gives
        // previews/2005.jpg.
        val url = dataSource.serverPreviewPathPref.value + itemNumber + ".jpg"
        // Throws NullPointerException if ids is null.
        val isNew = theme.ids!!.contains(dataSource.premiumItems[itemIndex].id)

        // Cleared first so the card shows no earlier picture while the new load is pending.
        viewBinding.image.setImageDrawable(null)
        val card = viewBinding.cardLayout
        card.cornerRadius = scaleDp(10.0f)
        // New items get a 0.01 margin. The bright background below has a radius of 11 against the
        // card's 10, so it shows around the edge.
        card.margin = if (isNew) 0.01f else 0.0f
        if (hasElevation) {
            card.elevation = 10.0f
        }
        // itemHeight is truncated, so 600.7 gives a 600 px card.
        card.layoutParams.height = itemHeight.toInt()
        if (isNew) {
            // A fresh drawable is made on each bind, so cards never share one mutable background.
            val drawable = GradientDrawable()
            drawable.setColor(ResourcesCompat.getColor(card.resources, R.color.brightButtons, null))
            drawable.setCornerRadius(scaleDp(11.0f))
            card.background = drawable
        }

        val badge = viewBinding.newSign
        if (isNew) {
            // The cast requires the badge to sit in a RelativeLayout; any other parent throws
            // ClassCastException.
            val params = badge.layoutParams as RelativeLayout.LayoutParams
            // Badge is 17% of item height: 600 px gives 102 px square.
            params.width = (itemHeight * 0.17f).toInt()
            params.height = (itemHeight * 0.17f).toInt()
            badge.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes no space.
            badge.visibility = View.GONE
        }

        val likeButton = viewBinding.like
        val likeParams = likeButton.layoutParams as LinearLayout.LayoutParams
        // Like button is 15% of item height: 600 px gives 90 px, with a -9 px end margin.
        likeParams.width = (itemHeight * 0.15f).toInt()
        likeParams.height = (0.15f * itemHeight).toInt()
        // The negative margin lets the button reach 1.5% of itemHeight past its parent's end edge.
        likeParams.marginEnd = -(itemHeight * 0.015f).toInt()
        // The icon follows the stored liked flag, so a rebound card shows the saved state.
        likeButton.setIcon(
            if (dataSource.getIndexedBoolean(dataSource.likedPremiumPrefix, dataSource.premiumItems[itemIndex].id)) R.drawable.like
            else R.drawable.dislike
        )
        // Each tap flips the liked flag, icon and local likes count. The stat is sent with
        // itemNumber, at most once per id, even after unlike and relike.
        likeButton.setOnButtonListener(object : ImageButtonView.OnButtonListener {
            override fun onPress() {
                likeButton.playClickAnimation()
                // The flag is read at tap time, not at bind time, so the toggle follows the stored
                // state.
                if (dataSource.getIndexedBoolean(dataSource.likedPremiumPrefix, dataSource.premiumItems[itemIndex].id)) {
                    dataSource.putIndexedBoolean(dataSource.likedPremiumPrefix, dataSource.premiumItems[itemIndex].id, false)
                    likeButton.setIcon(R.drawable.dislike)
                    // Unliking lowers the local count but sends nothing.
                    dataSource.premiumItems[itemIndex].likes--
                } else {
                    dataSource.putIndexedBoolean(dataSource.likedPremiumPrefix, dataSource.premiumItems[itemIndex].id, true)
                    likeButton.setIcon(R.drawable.like)
                    dataSource.premiumItems[itemIndex].likes++
                    // Report a like only the first time this item is liked
                    if (!dataSource.getIndexedBoolean(dataSource.alreadyLikedPremiumPrefix, dataSource.premiumItems[itemIndex].id)) {
                        ActionCounter(activity.applicationContext).record(Action.like(), itemNumber)
                        dataSource.putIndexedBoolean(dataSource.alreadyLikedPremiumPrefix, dataSource.premiumItems[itemIndex].id, true)
                    }
                }
            }

            // Release needs no action; all work happens on press.
            override fun onRelease() {}
        })
        // A plain lambda rather than ViewClickListener, because onPremiumClick does its own
        // deadline check and also moves the deadline.
        viewBinding.image.setOnClickListener { onPremiumClick(itemNumber, it) }

        val iconParams = viewBinding.premiumStar.layoutParams as LinearLayout.LayoutParams
        // Icon is 7% of item height: 600 px gives 42 px.
        iconParams.height = (itemHeight * 0.07).toInt()
        iconParams.width = (0.07f * itemHeight).toInt()
        // With 600 px, the star gets 6 px before it and 13 px after it (13.2 truncated).
        iconParams.marginStart = (itemHeight * 0.01f).toInt()
        iconParams.marginEnd = (itemHeight * 0.022f).toInt()

        // A single space marks that no URL has been saved for this item yet
        val hasSavedUrl = dataSource.getPreviewLink(itemNumber.toString()) != " "
        // A URL saved after an earlier successful load wins over the one built from the preview path.
        val imageUrl = if (hasSavedUrl) {
            dataSource.getPreviewLink(itemNumber.toString())
        } else {
            url
        }

        // Both branches share the placeholder, the 100 ms fade and the error image; only the
        // branch below API 21 adds a RoundedCorners transform.
        if (hasElevation) {
            // Glide.with(activity) ties the request to the activity's lifecycle, and into()
            // cancels any earlier request on the same view, so a recycled card does not get a
            // stale image.
            Glide.with(activity).load(imageUrl)
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .error(R.drawable.placeholder)
                .listener(object : RequestListener<Drawable> {
                    // model is imageUrl, which may be a saved link, but the value saved below is
                    // always the built url.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        source: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only the built url is saved, and only once the image has loaded.
                        // Returning false lets Glide put the drawable into the view.
                        if (!hasSavedUrl) {
                            dataSource.setPreviewLink(itemNumber.toString(), url)
                        }
                        return false
                    }

                    // Returning false lets Glide show the error placeholder.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(viewBinding.image)
        } else {
            // Below API 21 the corners are rounded by a Glide transform: 1.9% of item height, 600
            // px gives 11 px.
            Glide.with(activity).load(imageUrl)
                .transform(RoundedCorners((itemHeight * 0.019f).toInt()))
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .error(R.drawable.placeholder)
                .listener(object : RequestListener<Drawable> {
                    // Same as the listener above: the first success saves the built url.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        source: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (!hasSavedUrl) {
                            dataSource.setPreviewLink(itemNumber.toString(), url)
                        }
                        return false
                    }

                    // Returning false leaves the error drawable to Glide.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(viewBinding.image)
        }
    }
}
