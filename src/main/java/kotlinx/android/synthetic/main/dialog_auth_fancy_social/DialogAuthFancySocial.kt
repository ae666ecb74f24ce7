package kotlinx.android.synthetic.main.dialog_auth_fancy_social

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.cachedView
import tortafen.octomobsdk.R

/*
 * The views of layout dialog_auth_fancy_social, looked up in the fragment's view (what the Kotlin Android
 * Extensions plugin once generated for this import).
 */
val Fragment.pb: ProgressBar get() = cachedView(R.id.pb)
/**
 * Every getter needs the fragment's view: requireView throws before onCreateView and after
 * onDestroyView.
 */
val Fragment.rlFb: RelativeLayout get() = cachedView(R.id.rlFb)
val Fragment.rlGoogle: RelativeLayout get() = cachedView(R.id.rlGoogle)
val Fragment.rlVk: RelativeLayout get() = cachedView(R.id.rlVk)
val Fragment.rlLogOut: RelativeLayout get() = cachedView(R.id.rlLogOut)
val Fragment.tvGoogle: TextView get() = cachedView(R.id.tvGoogle)
val Fragment.tvFb: TextView get() = cachedView(R.id.tvFb)
val Fragment.tvVk: TextView get() = cachedView(R.id.tvVk)
val Fragment.tvLogOut: TextView get() = cachedView(R.id.tvLogOut)
/**
 * llFull, llShort and pb are also declared for dialog_reg_login; a file importing both packages
 * gets ambiguous names.
 */
val Fragment.llFull: LinearLayout get() = cachedView(R.id.llFull)
val Fragment.llShort: LinearLayout get() = cachedView(R.id.llShort)
