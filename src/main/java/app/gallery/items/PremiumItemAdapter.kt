/*
 * Builds and binds one grid card for a premium item, in the same manner as the basic card but with
 * a 2000 id offset and premium flag prefixes. bind styles the card and like button, then wires a
 * tap that records a first download, marks the item watched and swaps to the preview fragment. It
 * ends by starting a Glide load whose listener saves a newly built preview URL once it succeeds.
 * PremiumLikeListener toggles the stored like flag and counts through the adapter's viewModel and
 * itemIndex, and the companion's API-level flag picks between the two request shapes.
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
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import com.drasania.fire.customs.ImageButtonView.OnButtonListener
import app.gallery.base.ItemAdapter
import app.fire.support.ActionCounter
import app.fire.support.ActionCounter.Action
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.fire.support.FragmentNavigator
import ui.binding.CardBinding

/**
 * One grid card for the premium item at `itemIndex` in viewModel.premiumItems; bind's position
 * parameter is not used.
 */
class PremiumItemAdapter(
    private val activity: FragmentActivity,
    private val scale: Float,
    private val itemHeight: Float,
    private val columnCount: Int,
    private val viewModel: AppSettings,
    private val itemIndex: Int
) : ItemAdapter<CardBinding>() {

    override fun bindView(view: View): CardBinding {
        return CardBinding.bind(view)
    }

    /**
     * Columns this card takes from the grid's span count. For example, grid 6 and columnCount 2 give
     * 3, so two cards per row. columnCount must not be 0.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount / columnCount
    }

    @SuppressLint("NewApi")
    override fun bind(binding: CardBinding, position: Int) {
        // Item id 7 becomes 2007 here. The offset id names the URL and the preview key and goes to
        // ActionCounter, while stored flags use the raw id.
        val id = viewModel.premiumItems[itemIndex].id + 2000
        val previewLink = viewModel.serverPreviewPathPref.value + id + ".jpg"
        // Inside with(binding) and with(cardLayout), bare names such as resources, layoutParams
        // and background refer to the card layout, not to the adapter.
        with(binding) {
            image.setImageDrawable(null)
            with(cardLayout) {
                // With scale 1000 this radius is 10 × 0.0022 × 1000 = 22, and the background
                // radius below is 24.2.
                cornerRadius = scaleDimen(10f)
                margin = 0f
                // Elevation is only set from API 21; the same flag chooses the Glide request
                // further down.
                if (supportsElevation){
                    elevation = 10f
                }
                layoutParams.height = itemHeight.toInt()
                val shapeDrawable = GradientDrawable()
                shapeDrawable.setColor(ResourcesCompat.getColor(resources, R.color.brightColor, null))
                shapeDrawable.cornerRadius = scaleDimen(11f)
                background = shapeDrawable
            }
            like.apply {
                // The cast requires a LinearLayout parent for the like button, or it throws
                // ClassCastException.
                val params = layoutParams as LinearLayout.LayoutParams
                // The button is a square 15% of the card height, pulled outward by 1.5%:
                // itemHeight 500 gives 75 by 75 and marginEnd -7.
                params.width = (itemHeight * 0.15f).toInt()
                params.height = (itemHeight * 0.15f).toInt()
                params.marginEnd = -(itemHeight * 0.015f).toInt()
                // The icon follows the stored premium like flag for the raw item id.
                setIcon(
                    if (viewModel.getIndexedBoolean(
                            viewModel.likedPremiumPrefix,
                            viewModel.premiumItems[itemIndex].id
                        )
                    ) R.drawable.like else R.drawable.dislike
                )
                // Within apply, this is the like button, and this@PremiumItemAdapter hands over
                // the adapter so the listener can reach viewModel and itemIndex.
                setOnButtonListener(PremiumLikeListener(this, this@PremiumItemAdapter, id))
            }
            image.setOnClickListener { view: View? ->
                val currentTime = SystemClock.uptimeMillis()
                // Ignore repeated taps within 1.5 seconds
                if (currentTime > AppState.deadline) {
                    // The shared AppState deadline means an accepted tap here also blocks taps on
                    // basic cards for 1.5 seconds.
                    AppState.deadline = SystemClock.uptimeMillis() + 1500
                    // Only the first tap per item records a download to ActionCounter and adds one
                    // to the in-memory count; the flag then stops repeats.
                    if (!viewModel.getIndexedBoolean(
                            viewModel.alreadyDownlPremiumPrefix,
                            viewModel.premiumItems[itemIndex].id
                        )
                    ) {
                        ActionCounter(activity.applicationContext).record(
                            Action.download(),
                            id
                        )
                        val item = viewModel.premiumItems[itemIndex]
                        item.downloads = item.downloads + 1
                        viewModel.putIndexedBoolean(
                            viewModel.alreadyDownlPremiumPrefix,
                            viewModel.premiumItems[itemIndex].id,
                            true
                        )
                    }
                    // The watched flag is set on every accepted tap, not only the first, and uses
                    // the raw item id.
                    viewModel.watchedPref.setValue(
                        true,
                        viewModel.premiumItems[itemIndex].id
                    )
                    // AppState is filled with the mode string, the raw id and the name before the
                    // fragment swap.
                    AppState.mode = "premium"
                    AppState.counter =
                        viewModel.premiumItems[itemIndex].id
                    AppState.title =
                        viewModel.premiumItems[itemIndex].name
                    FragmentNavigator.getInstance(activity.applicationContext)
                        .swapFragmentHidden(activity, "showPreviewFrag", "picsScreenFrag")
                }
            }
            // A single space means no preview link has been stored yet
            val hasLink = viewModel.getPreviewLink(id.toString()) != " "
            // A stored link wins; otherwise the built URL is tried and saved by the listener on
            // success.
            val path = if (hasLink) {
                viewModel.getPreviewLink(id.toString())
            } else {
                previewLink
            }
            // From API 21, the request manager gets an 8000 ms default timeout and no corner
            // transform is applied.
            if (supportsElevation) {
                Glide.with(activity)
                    .setDefaultRequestOptions(RequestOptions().timeout(8000))
                    .load(path)
                    .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .error(R.drawable.placeholder)
                    .listener(PremiumLoadListener(hasLink, this@PremiumItemAdapter, id, previewLink))
                    .into(image)
            } else {
                // Below API 21, corners are cut into the bitmap at itemHeight × 0.019 pixels, such
                // as 9 for 500, and no timeout is set.
                Glide.with(activity)
                    .load(path)
                    .transform(RoundedCorners((itemHeight * 0.019f).toInt()))
                    .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .error(R.drawable.placeholder)
                    .listener(PremiumLoadListenerAlt(hasLink, this@PremiumItemAdapter, id, previewLink))
                    .into(image)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_premium
    }

    /**
     * Converts a design value to pixels: 11 with scale 400 gives 11 × 0.0022 × 400 = 9.68.
     */
    private fun scaleDimen(value: Float): Float {
        return value * 0.0022f * scale
    }

    private class PremiumLoadListener(private val hasLink: Boolean, private val adapter: PremiumItemAdapter, private val id: Int, private val previewLink: String) : RequestListener<Drawable> {
        override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // The built URL is stored only when it was the one loaded. Returning false leaves
            // Glide to place the drawable.
            if (!hasLink) {
                adapter.viewModel.setPreviewLink(id.toString(), previewLink)
            }
            return false
        }

        /**
         * A failure stores nothing and returns false, so Glide shows the error drawable.
         */
        override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * Same behavior as PremiumLoadListener, attached to the pre-API 21 request.
     */
    private class PremiumLoadListenerAlt(private val hasLink: Boolean, private val adapter: PremiumItemAdapter, private val id: Int, private val previewLink: String) : RequestListener<Drawable> {
        override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            if (!hasLink) {
                adapter.viewModel.setPreviewLink(id.toString(), previewLink)
            }
            return false
        }

        override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * Toggles the like on the item at adapter.itemIndex, looked up on each press; id is the offset
     * id fixed at bind.
     */
    private class PremiumLikeListener(private val button: ImageButtonView, private val adapter: PremiumItemAdapter, private val id: Int) : OnButtonListener {
        override fun onPress() {
            button.playClickAnimation()
            // When liked, the flag is cleared, the dislike icon is shown and the likes count drops
            // by one.
            if (adapter.viewModel.getIndexedBoolean(adapter.viewModel.likedPremiumPrefix, adapter.viewModel.premiumItems[adapter.itemIndex].id)) {
                adapter.viewModel.putIndexedBoolean(adapter.viewModel.likedPremiumPrefix, adapter.viewModel.premiumItems[adapter.itemIndex].id, false)
                button.setIcon(R.drawable.dislike)
                val item = adapter.viewModel.premiumItems[adapter.itemIndex]
                item.likes = item.likes - 1
            } else {
                adapter.viewModel.putIndexedBoolean(adapter.viewModel.likedPremiumPrefix, adapter.viewModel.premiumItems[adapter.itemIndex].id, true)
                button.setIcon(R.drawable.like)
                val item = adapter.viewModel.premiumItems[adapter.itemIndex]
                item.likes = item.likes + 1
                // ActionCounter hears only of the first like, since alreadyLiked is never cleared:
                // like, unlike, like gives likes 5, 4, 5 with one recorded action.
                if (!adapter.viewModel.getIndexedBoolean(
                        adapter.viewModel.alreadyLikedPremiumPrefix,
                        adapter.viewModel.premiumItems[adapter.itemIndex].id
                    )
                ) {
                    ActionCounter(adapter.activity.applicationContext).record(Action.like(), id)
                    adapter.viewModel.putIndexedBoolean(
                        adapter.viewModel.alreadyLikedPremiumPrefix,
                        adapter.viewModel.premiumItems[adapter.itemIndex].id, true
                    )
                }
            }
        }

        /**
         * Release has no effect.
         */
        override fun onRelease() {}
    }

    companion object {
        /**
         * Computed once for the class; true from API 21.
         */
        private val supportsElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
