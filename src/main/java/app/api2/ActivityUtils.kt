/*
 * Activity helpers that find the root content view and check whether the soft keyboard is showing.
 */
package app.api2

import android.app.Activity
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

fun Activity.getContentView(): View = findViewById(android.R.id.content)


fun Activity.isKeyboardOpen(): Boolean {
    val rect = Rect()
    findViewById<View>(android.R.id.content).getWindowVisibleDisplayFrame(rect)

    val displayMetrics = resources.displayMetrics
    val heightDiff = findViewById<View>(android.R.id.content).height - rect.height()

    // The keyboard counts as open when the content view is more than 50dp taller than the visible
    // frame. At density 2, 50dp is 100px, so a 101px gap counts as open.
    return heightDiff > Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, displayMetrics))
}
