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
import tortafen.octomobsdk.R

/*
 * The views of layout dialog_reg_login, looked up in the fragment's view (what the Kotlin Android
 * Extensions plugin once generated for this import).
 */
val Fragment.spLangs: Spinner get() = requireView().findViewById(R.id.spLangs)
val Fragment.pb: ProgressBar get() = requireView().findViewById(R.id.pb)
val Fragment.btFb: Button get() = requireView().findViewById(R.id.btFb)
val Fragment.btGoogle: Button get() = requireView().findViewById(R.id.btGoogle)
val Fragment.btGooglePlay: Button get() = requireView().findViewById(R.id.btGooglePlay)
val Fragment.btVK: Button get() = requireView().findViewById(R.id.btVK)
val Fragment.btHuawei: Button get() = requireView().findViewById(R.id.btHuawei)
val Fragment.glSocials: GridLayout get() = requireView().findViewById(R.id.glSocials)
val Fragment.llSpacer: LinearLayout get() = requireView().findViewById(R.id.llSpacer)
val Fragment.tvTitle: TextView get() = requireView().findViewById(R.id.tvTitle)
val Fragment.etEmail: EditText get() = requireView().findViewById(R.id.etEmail)
val Fragment.etPass: EditText get() = requireView().findViewById(R.id.etPass)
val Fragment.etPassConfirm: EditText get() = requireView().findViewById(R.id.etPassConfirm)
val Fragment.btLogOut: Button get() = requireView().findViewById(R.id.btLogOut)
val Fragment.btLogin: Button get() = requireView().findViewById(R.id.btLogin)
val Fragment.btRegister: Button get() = requireView().findViewById(R.id.btRegister)
val Fragment.btGuest: Button get() = requireView().findViewById(R.id.btGuest)
val Fragment.tvForgotPassword: TextView get() = requireView().findViewById(R.id.tvForgotPassword)
val Fragment.btHaveAcc: Button get() = requireView().findViewById(R.id.btHaveAcc)
val Fragment.tvAuthBySocial: TextView get() = requireView().findViewById(R.id.tvAuthBySocial)
val Fragment.btCreateAcc: Button get() = requireView().findViewById(R.id.btCreateAcc)
val Fragment.tvAgree: TextView get() = requireView().findViewById(R.id.tvAgree)
val Fragment.llFull: LinearLayout get() = requireView().findViewById(R.id.llFull)
val Fragment.llShort: LinearLayout get() = requireView().findViewById(R.id.llShort)
val Fragment.tvAccount: TextView get() = requireView().findViewById(R.id.tvAccount)
val Fragment.tvLoggedBy: TextView get() = requireView().findViewById(R.id.tvLoggedBy)
val Fragment.tvVersion: TextView get() = requireView().findViewById(R.id.tvVersion)
val Fragment.tvAuthSignIn: TextView get() = requireView().findViewById(R.id.tvAuthSignIn)
val Fragment.btClose: ImageButton get() = requireView().findViewById(R.id.btClose)
