/*
 * Gives the preview tests reflection helpers (field, setField) to reach private state, and finds
 * the ShowPreviewFragment by its tag. It drives the gallery and the preview through AppTest.
 * record swaps the fragment's private batch for a SpriteBatch that records each draw, so it needs
 * a running preview whose loader has its atlas. Call awaitRunning first; frames then come only
 * from the time that AppTest.settle lets pass.
 */
package com.drasania.fire.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.LoadingSprites
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.drasania.fire.AppTest
import com.drasania.fire.R

/** Steps the preview tests share: open a card's preview from the gallery and watch what it draws. */
internal object PreviewSteps {

    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    fun Any.setField(name: String, value: Any?) = javaClass.getDeclaredField(name).apply { isAccessible = true }.set(this, value)

    /**
     * Null when no fragment with that tag is attached.
     */
    fun preview(activity: MainActivity): ShowPreviewFragment? =
        activity.supportFragmentManager.findFragmentByTag("showPreviewFrag") as ShowPreviewFragment?

    /** Taps the image of the gallery card at adapter [position] (0 = first basic card). */
    fun tapCard(activity: MainActivity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // scroll and the settle must come before the lookup, or the !! throws.
        list.scrollToPosition(position)
        AppTest.settle(list, 100)
        AppTest.tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.image))
    }

    /** Waits until the pack has loaded and the preview runs (its toolbar buttons show). */
    fun awaitRunning(activity: MainActivity) {
        AppTest.until(activity.window.decorView) {
            // The ?. makes a view that doesn't exist yet count as not running.
            activity.findViewById<View>(R.id.showPreviewSet)?.visibility == View.VISIBLE
        }
        AppTest.settle(activity.window.decorView, 100)
    }

    /** A finger down and up at [x] on the lower part of [view] (a slider's track), then [ms] pass. */
    fun touchAt(view: View, x: Float, ms: Long = 300) {
        AppTest.draw(view)
        // Three quarters of the height, e.g. y = 30 for a view 40 px high.
        val y = view.height * 0.75f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // the view sees one short press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        AppTest.settle(view, ms)
    }

    /** Whether a view under [root] shows [text] (snackbars, labels). */
    fun shows(root: View, text: String): Boolean = when (root) {
        is TextView -> root.isShown && root.text.toString() == text
        is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }

    /** One drawn sprite: its atlas region ("back" for the picture) and its centre. */
    data class Quad(val name: String, val x: Float, val y: Float)

    /** Lets the running preview draw for [ms] and returns what each frame drew. */
    fun record(activity: MainActivity, ms: Long): List<List<Quad>> {
        val fragment = preview(activity)!!
        val atlas = fragment.field<LoadingSprites>("mLoader").getAtlas()!!
        val frames = ArrayList<ArrayList<Quad>>()
        val recorder = object : SpriteBatch() {
            // Frames are counted from begin, which runs once per drawn frame, so each frame gets
            // its own list; draw relies on frames.last(), so a begin must come first.
            override fun begin() { frames.add(ArrayList()); super.begin() }
            override fun draw(texture: Texture, vertices: FloatArray, offset: Int, count: Int) {
                // SpriteBatch packs 5 floats per vertex (x, y, colour, u, v). Indices 3, 4 and 13,
                // 14 are the u, v of corners 0 and 2, and their minimum is the region's top-left
                // u, v. Each call records only the first quad at offset, even when count covers
                // several.
                val u = minOf(vertices[offset + 3], vertices[offset + 13])
                val v = minOf(vertices[offset + 4], vertices[offset + 14])
                // A region matches by texture and by u and v within 1e-4 of it.
                val region = atlas.regions.firstOrNull { it.texture == texture && Math.abs(it.u - u) < 1e-4 && Math.abs(it.v - v) < 1e-4 }
                // Anything drawn from a texture other than the atlas's first is recorded as
                // "back". A draw on the first texture that matches no region is recorded as "?".
                val name = if (texture == atlas.textures.first()) region?.name ?: "?" else "back"
                // The centre is the midpoint of the opposite corners 0 (floats 0, 1) and 2 (floats
                // 10, 11).
                frames.last().add(Quad(name, (vertices[offset] + vertices[offset + 10]) / 2, (vertices[offset + 1] + vertices[offset + 11]) / 2))
                super.draw(texture, vertices, offset, count)
            }
        }
        /**
         * From here on the fragment draws through recorder; frames drawn before this line are not
         * in the result.
         */
        fragment.setField("batch", recorder)
        AppTest.settle(activity.window.decorView, ms)
        return frames
    }
}
