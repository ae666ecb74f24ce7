/*
 * Typed Fragment extension properties for the views of layout dialog_reg_login. Each getter calls
 * cachedView, which looks the view up by id in requireView() once and then serves it from a
 * SparseArray kept as a tag on the root view. Reading any of these before the fragment has a view,
 * or after its view is destroyed, throws from requireView. An id that is missing from the current
 * layout fails the non-null assertion.
 */
package kotlinx.android.synthetic.main.dialog_reg_login

import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.cachedView
import tortafen.octomobsdk.R

/*
 * The views of layout dialog_reg_login, looked up in the fragment's view (what the Kotlin Android
 * Extensions plugin once generated for this import).
 */
val Fragment.spLangs: Spinner get() = cachedView(R.id.spLangs)
/**
 * The names pb, llFull and llShort are also defined in the dialog_auth_fancy_social package. A
 * file that needs both must import one of them under an alias.
 */
val Fragment.pb: ProgressBar get() = cachedView(R.id.pb)
val Fragment.btFb: Button get() = cachedView(R.id.btFb)
val Fragment.btGoogle: Button get() = cachedView(R.id.btGoogle)
val Fragment.btGooglePlay: Button get() = cachedView(R.id.btGooglePlay)
val Fragment.btVK: Button get() = cachedView(R.id.btVK)
val Fragment.btHuawei: Button get() = cachedView(R.id.btHuawei)
val Fragment.glSocials: GridLayout get() = cachedView(R.id.glSocials)
val Fragment.llSpacer: LinearLayout get() = cachedView(R.id.llSpacer)
val Fragment.tvTitle: TextView get() = cachedView(R.id.tvTitle)
val Fragment.etEmail: EditText get() = cachedView(R.id.etEmail)
val Fragment.etPass: EditText get() = cachedView(R.id.etPass)
val Fragment.etPassConfirm: EditText get() = cachedView(R.id.etPassConfirm)
val Fragment.btLogOut: Button get() = cachedView(R.id.btLogOut)
val Fragment.btLogin: Button get() = cachedView(R.id.btLogin)
val Fragment.btRegister: Button get() = cachedView(R.id.btRegister)
val Fragment.btGuest: Button get() = cachedView(R.id.btGuest)
val Fragment.tvForgotPassword: TextView get() = cachedView(R.id.tvForgotPassword)
val Fragment.btHaveAcc: Button get() = cachedView(R.id.btHaveAcc)
val Fragment.tvAuthBySocial: TextView get() = cachedView(R.id.tvAuthBySocial)
val Fragment.btCreateAcc: Button get() = cachedView(R.id.btCreateAcc)
val Fragment.tvAgree: TextView get() = cachedView(R.id.tvAgree)
val Fragment.llFull: LinearLayout get() = cachedView(R.id.llFull)
val Fragment.llShort: LinearLayout get() = cachedView(R.id.llShort)
val Fragment.tvAccount: TextView get() = cachedView(R.id.tvAccount)
val Fragment.tvLoggedBy: TextView get() = cachedView(R.id.tvLoggedBy)
val Fragment.tvVersion: TextView get() = cachedView(R.id.tvVersion)
val Fragment.tvAuthSignIn: TextView get() = cachedView(R.id.tvAuthSignIn)
/**
 * If the view has a different class from the declared type, this getter throws ClassCastException
 * when it returns.
 */
val Fragment.btClose: ImageButton get() = cachedView(R.id.btClose)
