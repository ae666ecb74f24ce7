/*
 * Shows a dialog for signing in with Facebook, Google or VK, or for logging out. onViewCreated
 * takes the auth object, points its result callback at this dialog, shows each provider row
 * according to the UI prefs, fills in localized labels, picks the full or short layout from the
 * login state, and then binds the clicks. A provider click shows progress and starts that
 * provider's flow. The outcome comes back later through auth.onResult.
 */
package app.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api2.hideProgress
import app.api2.setGone
import app.api2.setVisible
import app.api2.showProgress
import app.inform.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_auth_fancy_social.*
import menu.localize
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI

class AuthDialogFragment : BaseDialogFragment() {
    /**
     * A caller may set this before the view is created; otherwise it is filled in from the shared
     * instance.
     */
    lateinit var auth: Auth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_auth_fancy_social, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)

        // The check keeps an auth that was already assigned instead of replacing it.
        if (!::auth.isInitialized) {
            auth = TortaFen.getInstance().auth
        }

        // The callback is replaced each time the view is created. Progress is hidden on every
        // result, but the dialog closes only when the result is non-null.
        auth.onResult = {
            pb.hideProgress()
            it?.let {
                close()
            }
        }
        rlFb.setVisible(PrefUI.showFbLoginButton)

        rlGoogle.setVisible(PrefUI.showGoogleLoginButton)

        rlVk.setVisible(PrefUI.showVkLoginButton)

        tvGoogle.text = localize("Login with") + " GOOGLE"
        tvFb.text = localize("Login with") + " FACEBOOK"
        tvVk.text = localize("Login with") + " VKontakte"
        tvLogOut.text = localize("Log out")

        // Guests and signed-out users get the full list of login options
        llFull.setVisible(PrefSession.loginState == LoginState.GUEST
                || PrefSession.loginState == LoginState.NONE)
        llShort.setGone(PrefSession.loginState == LoginState.GUEST
                || PrefSession.loginState == LoginState.NONE)

        bindClickListeners()
    }

    fun bindClickListeners() {
        rlFb.setOnClickListener{ onFacebookClick(it) }
        rlGoogle.setOnClickListener{ onGoogleClick(it) }
        rlVk.setOnClickListener{ onVkClick(it) }
        rlLogOut.setOnClickListener{ onLogOutClick(it) }
    }

    private fun onFacebookClick(view: View) {
        // The progress shown here is hidden again by the onResult callback, and the same holds for
        // the Google and VK clicks.
        pb.showProgress()
        auth.authFb()
    }

    private fun onGoogleClick(view: View) {
        pb.showProgress()
        auth.authGoogle()
    }

    private fun onVkClick(view: View) {
        pb.showProgress()
        auth.authVk()
    }

    private fun onLogOutClick(view: View) {
        auth.showLogoutDialog()
        // The dialog closes straight away without waiting on the logout dialog, whose outcome is
        // left to auth.
        close()
    }

    companion object {}
}
