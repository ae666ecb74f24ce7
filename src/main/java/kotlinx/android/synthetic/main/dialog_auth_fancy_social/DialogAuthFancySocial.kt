package kotlinx.android.synthetic.main.dialog_auth_fancy_social

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import tortafen.octomobsdk.R

/*
 * The views of layout dialog_auth_fancy_social, looked up in the fragment's view (what the Kotlin Android
 * Extensions plugin once generated for this import).
 */
val Fragment.pb: ProgressBar get() = requireView().findViewById(R.id.pb)
val Fragment.rlFb: RelativeLayout get() = requireView().findViewById(R.id.rlFb)
val Fragment.rlGoogle: RelativeLayout get() = requireView().findViewById(R.id.rlGoogle)
val Fragment.rlVk: RelativeLayout get() = requireView().findViewById(R.id.rlVk)
val Fragment.rlLogOut: RelativeLayout get() = requireView().findViewById(R.id.rlLogOut)
val Fragment.tvGoogle: TextView get() = requireView().findViewById(R.id.tvGoogle)
val Fragment.tvFb: TextView get() = requireView().findViewById(R.id.tvFb)
val Fragment.tvVk: TextView get() = requireView().findViewById(R.id.tvVk)
val Fragment.tvLogOut: TextView get() = requireView().findViewById(R.id.tvLogOut)
val Fragment.llFull: LinearLayout get() = requireView().findViewById(R.id.llFull)
val Fragment.llShort: LinearLayout get() = requireView().findViewById(R.id.llShort)
