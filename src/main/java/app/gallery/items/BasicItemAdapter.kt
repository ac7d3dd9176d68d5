/*
 * Builds and binds one grid card for a basic item. bind sizes and styles the card, sets the like
 * icon from stored flags, wires a tap handler and starts a Glide image load. BasicLikeListener and
 * the load listeners hold the adapter and reach its viewModel and itemIndex, so flags and counts
 * land in the shared AppSettings. Tapping the image records a first download, fills AppState and
 * swaps to the preview fragment. A successful load of a freshly built URL stores that URL as the
 * item's preview link so later binds reuse it, and the companion's API-level flag picks between
 * two Glide request shapes.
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
import ui.binding.BasicCardBinding

/**
 * One grid card for the basic item at `itemIndex` in viewModel.basicItems; bind's own position
 * parameter is not used.
 */
class BasicItemAdapter(
    private val activity: FragmentActivity,
    private val scale: Float,
    private val itemHeight: Float,
    private val columnCount: Int,
    private val viewModel: AppSettings,
    private val itemIndex: Int
) : ItemAdapter<BasicCardBinding>() {

    override fun bindView(view: View): BasicCardBinding {
        return BasicCardBinding.bind(view)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_basic
    }

    /**
     * Columns this card takes from the grid's span count. A 6-column grid with columnCount 3 gives
     * 2, so three cards fit per row. columnCount must not be 0, or the division throws.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount / columnCount
    }

    @SuppressLint("NewApi")
    override fun bind(binding: BasicCardBinding, position: Int) {
        // Clears any image left from an earlier bind before the new request starts.
        binding.image.setImageDrawable(null)
        // The id used for the URL, the preview key and ActionCounter is the item id plus 1000:
        // item id 7 gives 1007 and the URL is the preview path pref followed by "1007.jpg". The
        // stored flags below use the raw item id instead.
        val id = viewModel.basicItems[itemIndex].id + 1000
        val previewLink = viewModel.serverPreviewPathPref.value + id + ".jpg"

        val cardLayout = binding.cardLayout
        // scaleDimen gives value × 0.0022 × scale, so with scale 1000 the card radius is 22 and
        // the background radius below is 24.2.
        cardLayout.cornerRadius = scaleDimen(10f)
        cardLayout.margin = 0f
        // Elevation is only set from API 21, where the property exists; the same flag later picks
        // the Glide request.
        if (supportsElevation) {
            cardLayout.elevation = 10f
        }
        cardLayout.layoutParams.height = itemHeight.toInt()

        // The background is a rounded shape filled with brightColor, one unit larger in radius
        // before scaling than the card itself.
        val shapeDrawable = GradientDrawable()
        shapeDrawable.setColor(ResourcesCompat.getColor(cardLayout.resources, R.color.brightColor, null))
        shapeDrawable.cornerRadius = scaleDimen(11f)
        cardLayout.background = shapeDrawable

        val likeButton = binding.like
        // The cast requires the like button's parent to be a LinearLayout; other params would
        // throw ClassCastException.
        val params = likeButton.layoutParams as LinearLayout.LayoutParams
        // The button is a square 15% of the card height with a negative end margin of 1.5%, so
        // itemHeight 400 gives 60 by 60 and marginEnd -6.
        params.width = (itemHeight * 0.15f).toInt()
        params.height = (itemHeight * 0.15f).toInt()
        params.marginEnd = -(itemHeight * 0.015f).toInt()
        // The icon follows the stored like flag, which is keyed by the raw item id, not the offset
        // id.
        likeButton.setIcon(if (viewModel.getIndexedBoolean(
                viewModel.likedBasicPrefix,
                viewModel.basicItems[itemIndex].id
            )
        ) R.drawable.like else R.drawable.dislike)
        // A new listener replaces the old one on every bind, so a recycled button acts on this
        // card's item.
        likeButton.setOnButtonListener(BasicLikeListener(likeButton, this, id))

        binding.image.setOnClickListener { view: View? ->
            val currentTime = SystemClock.uptimeMillis()
            // Ignore repeated taps within 1.5 seconds
            if (currentTime > AppState.deadline) {
                // The deadline lives in AppState and both card adapters read and write it, so an
                // accepted tap on any card blocks taps on every card for the next 1.5 seconds.
                AppState.deadline = SystemClock.uptimeMillis() + 1500
                // A download is counted once per item: ActionCounter gets the offset id and the
                // in-memory downloads count grows by one. The flag set afterwards keeps later taps
                // from repeating this.
                if (!viewModel.getIndexedBoolean(
                        viewModel.alreadyDownlBasicPrefix,
                        viewModel.basicItems[itemIndex].id
                    )
                ) {
                    ActionCounter(activity.applicationContext).record(Action.download(), id)
                    val item = viewModel.basicItems[itemIndex]
                    item.downloads = item.downloads + 1
                    viewModel.putIndexedBoolean(
                        viewModel.alreadyDownlBasicPrefix,
                        viewModel.basicItems[itemIndex].id,
                        true
                    )
                }
                // AppState receives the mode string, the raw item id and the item name, and then
                // the preview fragment is swapped in.
                AppState.mode = "basic"
                AppState.counter = viewModel.basicItems[itemIndex].id
                AppState.title = viewModel.basicItems[itemIndex].name
                FragmentNavigator.getInstance(activity.applicationContext)
                    .swapFragmentHidden(activity, "showPreviewFrag", "picsScreenFrag")
            }
        }
        // A single space means no preview link has been stored yet
        val hasLink = viewModel.getPreviewLink(id.toString()) != " "
        // When no link is stored, the freshly built previewLink is loaded, and the listener saves
        // it only once that load succeeds.
        val path = if (hasLink) viewModel.getPreviewLink(id.toString()) else previewLink
        // From API 21, an 8000 ms timeout is set as the request manager's default options and no
        // corner transform is applied. Older devices take the else branch, which rounds the bitmap
        // itself.
        if (supportsElevation) {
            Glide.with(activity)
                .setDefaultRequestOptions(RequestOptions().timeout(8000)).load(path)
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .error(R.drawable.placeholder)
                .listener(BasicLoadListener(hasLink, this, id, previewLink))
                .into(binding.image)
        } else {
            // Below API 21 the bitmap is rounded with RoundedCorners of itemHeight × 0.019 pixels,
            // for example 7 for itemHeight 400, and no timeout is set.
            Glide.with(activity)
                .load(path)
                .transform(RoundedCorners((itemHeight * 0.019f).toInt()))
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .transition(DrawableTransitionOptions.withCrossFade(100)).error(R.drawable.placeholder)
                .listener(BasicLoadListenerAlt(hasLink, this, id, previewLink))
                .into(binding.image)
        }
    }

    /**
     * Converts a design value to pixels by the factor 0.0022 × scale; value 10 with scale 500
     * gives 11.
     */
    private fun scaleDimen(value: Float): Float {
        return value * 0.0022f * scale
    }

    private class BasicLoadListener(
        private val hasLink: Boolean,
        private val adapter: BasicItemAdapter,
        private val id: Int,
        private val previewLink: String
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            drawable: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Only a load of the built URL is saved; a link that was already stored is left
            // untouched. Returning false lets Glide put the drawable into the ImageView itself.
            if (!hasLink) {
                adapter.viewModel.setPreviewLink(id.toString(), previewLink)
            }
            return false
        }

        override fun onLoadFailed(
            exception: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Nothing is stored on failure, so the stored link, or the lack of one, stays as it
            // was for the next bind. Returning false lets Glide show the error drawable.
            return false
        }
    }

    /**
     * Behaves exactly like BasicLoadListener but is attached to the pre-API 21 request.
     */
    private class BasicLoadListenerAlt(
        private val hasLink: Boolean,
        private val adapter: BasicItemAdapter,
        private val id: Int,
        private val previewLink: String
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            drawable: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (!hasLink) {
                adapter.viewModel.setPreviewLink(id.toString(), previewLink)
            }
            return false
        }

        override fun onLoadFailed(
            exception: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    /**
     * Toggles the like for the item currently at adapter.itemIndex. The item is looked up again on
     * each press, while id is the offset id captured at bind.
     */
    private class BasicLikeListener(
        private val button: ImageButtonView,
        private val adapter: BasicItemAdapter,
        private val id: Int
    ) : OnButtonListener {
        override fun onPress() {
            button.playClickAnimation()
            // When liked, the flag is cleared, the dislike icon is shown and one is taken from the
            // in-memory likes count.
            if (adapter.viewModel.getIndexedBoolean(
                    adapter.viewModel.likedBasicPrefix,
                    adapter.viewModel.basicItems[adapter.itemIndex].id
                )
            ) {
                adapter.viewModel.putIndexedBoolean(
                    adapter.viewModel.likedBasicPrefix,
                    adapter.viewModel.basicItems[adapter.itemIndex].id,
                    false
                )
                button.setIcon(R.drawable.dislike)
                val item = adapter.viewModel.basicItems[adapter.itemIndex]
                item.likes = item.likes - 1
            } else {
                adapter.viewModel.putIndexedBoolean(
                    adapter.viewModel.likedBasicPrefix,
                    adapter.viewModel.basicItems[adapter.itemIndex].id,
                    true
                )
                button.setIcon(R.drawable.like)
                val item = adapter.viewModel.basicItems[adapter.itemIndex]
                item.likes = item.likes + 1
                // Only the first like of an item reaches ActionCounter, because alreadyLiked stays
                // true after unliking. Like, unlike, like moves likes from 10 to 11, 10, 11 but
                // records one action.
                if (!adapter.viewModel.getIndexedBoolean(
                        adapter.viewModel.alreadyLikedBasicPrefix,
                        adapter.viewModel.basicItems[adapter.itemIndex].id
                    )
                ) {
                    ActionCounter(adapter.activity.applicationContext).record(
                        Action.like(),
                        id
                    )
                    adapter.viewModel.putIndexedBoolean(
                        adapter.viewModel.alreadyLikedBasicPrefix,
                        adapter.viewModel.basicItems[adapter.itemIndex].id,
                        true
                    )
                }
            }
        }

        /**
         * Only presses act; release does nothing.
         */
        override fun onRelease() {}
    }

    companion object {
        /**
         * Evaluated once when the companion loads, and true from API 21.
         */
        private val supportsElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
