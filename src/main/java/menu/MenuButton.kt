/*
 * Adds a floating menu button to a view group when the game settings allow it. PrefGame sets the
 * button's size and place, and a tap opens the actions menu and rebuilds the button. A long press
 * swaps the unread badge for a close control, and the badge follows the inbox unread count through
 * LiveData.
 */
package menu

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.chibatching.kotpref.livedata.asLiveData
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import util.dpToPx
import util.isVisible

fun ViewGroup.drawMenuButton() {
    if (!PrefGame.showFloatingButton) return

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    // The button is inflated with no parent, so its layout params are set by hand below.
    val menuButton = inflater.inflate(R.layout.menu_button, null)

    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)

    val screenWidthPx = size.x
    val screenHeightPx = size.y
    val xPercent = PrefGame.fbXPercent
    val yPercent = PrefGame.fbYPercent
    val buttonWidthDp = PrefGame.fbWidth
    val buttonHeightDp = PrefGame.fbHeight

    menuButton.layoutParams = ViewGroup.LayoutParams(buttonWidthDp.dpToPx(), buttonHeightDp.dpToPx())

    // Position is a percentage of the screen size, shifted back by the button size
    menuButton.x = (screenWidthPx * xPercent / 100 - buttonWidthDp.dpToPx()).toFloat()
    // For example, on a 1080-pixel-high screen at 90 percent with a button 150 px high, y is 1080
    // * 90 / 100 - 150 = 822 in whole numbers.
    menuButton.y = (screenHeightPx * yPercent / 100 - buttonHeightDp.dpToPx()).toFloat()

    menuButton.setOnClickListener {
        TortaFen.getInstance().showActionsMenu()

        // Each click draws the button afresh in this same group, in place of this one.
        removeView(menuButton)
        // The new button reads PrefGame again, so size or position changes take effect after a
        // tap, and if the button has been turned off, none is added back.
        drawMenuButton()
    }

    val unreadCountView = menuButton.findViewById<TextView>(R.id.tvUnreadCount)
    val closeView = menuButton.findViewById<TextView>(R.id.tvClose)
    // The fade-in; the close fade-out runs on its own.
    val animationSet = AnimationSet(false)

    menuButton.setOnLongClickListener {
        unreadCountView.visibility = View.GONE
        closeView?.visibility = View.VISIBLE
        return@setOnLongClickListener true
    }

    // Closing hides only this instance, and nothing here changes showFloatingButton, so the next
    // drawMenuButton call shows the button again.
    closeView.setOnClickListener {
        val alphaAnimation = AlphaAnimation(1f, 0f).apply {
            interpolator = AccelerateInterpolator()
            startOffset = 100
            duration = 500
        }

        menuButton.startAnimation(alphaAnimation)

        // Hidden straight away; the running fade-out still draws it until it ends.
        menuButton.visibility = View.GONE
    }

    // The observer is bound to the SDK activity's lifecycle, not to the button. The badge shows
    // only for counts above zero, but its text is updated for every count.
    PrefInbox.asLiveData(PrefInbox::inboxUnreadCount).observe(TortaFen.getInstance().activity) { newUnreadCount ->
        unreadCountView?.also { badgeView ->
            badgeView.isVisible = newUnreadCount > 0
        }
        unreadCountView.text = newUnreadCount.toString()
    }

    val alphaAnimation = AlphaAnimation(0f, 1f).apply {
        interpolator = DecelerateInterpolator()
        duration = 1000
    }
    animationSet.addAnimation(alphaAnimation)

    // The animation is set rather than started, so the fade-in runs when the view is first drawn
    // after addView.
    menuButton.animation = animationSet


    addView(menuButton)
}
