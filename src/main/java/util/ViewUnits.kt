/*
 * dp-to-pixel conversion by the system density, truncated, e.g. 10 dp at 2.75 gives 27; a false
 * visibility means GONE.
 */
package util

import android.content.res.Resources
import android.view.View

/** dp to pixels on this screen. */
fun toPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

fun Int.dpToPx(): Int = toPx(this)

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) { visibility = if (value) View.VISIBLE else View.GONE }
