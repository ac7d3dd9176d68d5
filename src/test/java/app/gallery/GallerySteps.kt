/*
 * Helpers the gallery tests share. They scroll a grid row into view, wait until its picture has
 * loaded and read back which item it shows from Glide's stored request. They also drive the drawer
 * through the toolbar's menu button.
 */
package app.gallery

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.R as GlideR
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.activities.MainActivity

/** Steps the gallery tests share: read what the grid shows and use the drawer. */
internal object GallerySteps {

    fun list(activity: MainActivity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /**
     * Both this and lastShown cast the list's layout manager to GridLayoutManager to read the
     * visible adapter positions.
     */
    fun firstShown(activity: MainActivity) = (list(activity).layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

    fun lastShown(activity: MainActivity) = (list(activity).layoutManager as GridLayoutManager).findLastVisibleItemPosition()

    /** Scrolls adapter [position] into view and waits for its picture: the store id its preview came from, or a text row's text. */
    fun shown(activity: MainActivity, position: Int): String {
        val list = list(activity)
        list.scrollToPosition(position)
        // Scrolling does not bind the view holder at once, so the test waits until one exists for
        // the position.
        AppTest.until(list) { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        // Text rows, such as the section header, are answered with their text.
        if (row is TextView) return row.text.toString()
        val image = row.findViewById<ImageView>(R.id.image)
        // A picture from the server comes with a cross-fade; one from Glide's memory cache (a rebound card) without.
        // Glide's error image is a bitmap too, and never counts.
        val error = (ContextCompat.getDrawable(activity, R.drawable.placeholder) as BitmapDrawable).bitmap
        AppTest.until(list) { image.drawable.let { it is TransitionDrawable || it is BitmapDrawable && !it.bitmap.sameAs(error) } }
        // Glide keeps the card's request on the view; its model is the link the picture came from.
        val link = Regex("model=([^,]+),").find(image.getTag(GlideR.id.glide_custom_view_target_tag).toString())!!.groupValues[1]
        // A link ending in "/2001.jpg" gives "2001".
        return link.substringAfterLast('/').removeSuffix(".jpg")
    }

    fun card(activity: MainActivity, position: Int): View {
        // Calling shown first makes sure the row is bound and its picture loaded before the view
        // is returned.
        shown(activity, position)
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the drawer with the toolbar's menu button and taps the drawer item [id]. */
    fun drawerItem(activity: MainActivity, id: Int) {
        AppTest.tap(activity.findViewById(R.id.menuMain))
        AppTest.tap(activity.findViewById(id))
        // Settling lets the drawer item's action finish before the caller checks the result.
        AppTest.settle(activity.window.decorView)
    }
}
