package kotlinx.android.synthetic

import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import tortafen.octomobsdk.R

/**
 * The view with this id in the fragment's view, kept once found for as long as that view lives (as
 * the Kotlin Android Extensions cache kept it), so a view later taken out of the layout is still had.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Fragment.cachedView(id: Int): T {
	val root = requireView()
	// The cache lives on the root view's tag, so a recreated view starts with an empty one.
	val cache = root.getTag(R.id.syntheticViewCache) as SparseArray<View>?
		?: SparseArray<View>().also { root.setTag(R.id.syntheticViewCache, it) }
	// The !! throws when the id is not in this layout.
	return (cache[id] ?: root.findViewById<View>(id)!!.also { cache.put(id, it) }) as T
}
