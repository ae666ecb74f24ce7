/*
 * Shows a dialog fragment that switches between login, registration and logout layouts and
 * connects its buttons to the shared Auth object, the platform manager and the auth API.
 * onViewCreated obtains an Auth if none was assigned and points Auth.onResult at authResult, so a
 * login result hides the progress bar and closes the dialog. It then runs updateViews and
 * setupListeners and fills the language spinner. updateViews derives texts and visibility from
 * currentMode, which combines the local mode field with the persisted login state in PrefSession.
 * The register and have-account buttons flip mode and re-render, while e-mail login and account
 * creation send their requests from an updateBaseUrl callback.
 */
package app.login.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridLayout
import android.widget.Toast
import androidx.core.view.children
import app.api.TortaFenApi
import app.api2.emailPattern
import app.api2.gone
import app.api2.launchRequestWithErrorHandler
import app.api2.namePattern
import app.api2.setGone
import app.api2.setVisible
import app.api2.show
import app.inform.BaseDialogFragment
import tortafen.common.network.ApiError
import exception.LoginException
import kotlinx.android.synthetic.main.dialog_reg_login.*
import language.LanguageAdapter
import login.LoginPlatform
import login.LoginResult
import menu.ActivityHelper
import menu.localize
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.platform.PlatformManager
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.RegisterRequest
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * Dialog for logging in, registering an account and logging out.
 */
internal class AuthDialog : BaseDialogFragment() {

    /**
     * Internal and lateinit so a caller can assign it before the view exists; onViewCreated falls
     * back to the SDK instance's auth only while it is still unassigned.
     */
    internal lateinit var auth: Auth
    /**
     * Only REGISTER overrides the session state in currentMode; while this is LOGIN, the stored
     * login state decides between the login and logout layouts.
     */
    private var mode = AuthMode.LOGIN
    /**
     * Recomputed on every read. An explicit REGISTER mode wins; otherwise a guest or absent login
     * gives LOGIN, and any other login state gives LOGOUT. For example, a session that is neither
     * GUEST nor NONE, with mode still LOGIN, renders the logout layout.
     */
    private val currentMode
        get() = when {
            mode == AuthMode.REGISTER -> AuthMode.REGISTER
            LoginState.GUEST == PrefSession.loginState || LoginState.NONE == PrefSession.loginState -> AuthMode.LOGIN
            LoginState.GUEST !== PrefSession.loginState && LoginState.NONE !== PrefSession.loginState -> AuthMode.LOGOUT
            else -> AuthMode.LOGIN
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) =
        inflater.inflate(R.layout.dialog_reg_login, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the layout's own drawables visible around
        // the content.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        if (!this::auth.isInitialized) auth = TortaFen.getInstance().auth
        // The result hook is set before any listener exists, so every result that Auth reports
        // through onResult while this dialog is shown reaches authResult.
        auth.onResult = this::authResult
        updateViews()
        setupListeners()
        // With fewer than two supported languages there is nothing to choose, so the spinner is
        // hidden and never gets an adapter or listener.
        if (PrefGame.supportedLangs.size < 2) spLangs.gone()
        else {
            spLangs
                ?.apply { adapter = LanguageAdapter(requireContext()) }
            // The listener is detached while the current language is preselected, so that
            // selection is not handled as a user choice; it is attached again afterwards.
            spLangs?.onItemSelectedListener = null
            spLangs
                ?.apply {
                    // The country code comparison ignores case, so a stored "EN" still selects an
                    // entry coded "en".
                    setSelection(
                        (adapter as LanguageAdapter).languages.indexOfFirst { l ->
                            l.countryCode.equals(PrefGame.currentLang, true)
                        }, false
                    )
                }
            spLangs?.onItemSelectedListener =
                LanguageSelectedListener(this)
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // Clearing both flags lets the dialog window take focus and use the soft keyboard for the
        // text fields. The two constants are separate bits, so adding them gives the same mask as
        // combining them with or.
        dialog.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
    }

    /**
     * The progress bar is hidden on every callback, but the dialog closes only for a non-null
     * result, so a null result leaves it open for another attempt.
     */
    private fun authResult(result: LoginResult?) {
        pb?.gone()
        if (result != null) this.close()
    }

    /**
     * Runs on first display and again after each mode switch, so it sets every text and visibility
     * from the current prefs and mode instead of relying on an earlier call.
     */
    internal fun updateViews() {
        spLangs
            ?.setVisible(currentMode == AuthMode.LOGIN || currentMode == AuthMode.REGISTER)
        btFb.setVisible(PrefUI.showFbLoginButton)
        btGoogle.setVisible(PrefUI.showGoogleLoginButton)
        btGooglePlay.setVisible(PrefUI.showGooglePlayLoginButton)
        btVK.setVisible(PrefUI.showVkLoginButton)
        btHuawei.setVisible(PrefUI.showHwLoginButton)

        // Counts the enabled social buttons from four flags and removes each disabled one from
        // glSocials so it takes no grid cell. The Huawei button is shown or hidden by its flag but
        // is neither counted nor removed here.
        var counter = 0
        if (PrefUI.showFbLoginButton) counter++
        else glSocials?.removeView(btFb)
        if (PrefUI.showGoogleLoginButton) counter++
        else glSocials?.removeView(btGoogle)
        if (PrefUI.showGooglePlayLoginButton) counter++
        else glSocials?.removeView(btGooglePlay)
        if (PrefUI.showVkLoginButton) {
            counter++
        } else glSocials?.removeView(btVK)

        if (counter in 1..3) {
            // Few social buttons: place them in a grid of four columns
            var row = 0
            var column = 0
            // Places the remaining children left to right and wraps to the next row after the
            // fourth column. Three children get columns 0, 1 and 2 of row 0.
            glSocials?.children?.forEach {
                (it.layoutParams as GridLayout.LayoutParams).apply {
                    columnSpec = GridLayout.spec(column, 1, 1f)
                    rowSpec = GridLayout.spec(row, 1, 1f)
                }
                column++
                if (column == 4) {
                    column = 0
                    row++
                }
            }
            // Layout is requested after the specs change so the new cell positions are applied.
            glSocials?.requestLayout()
            glSocials?.columnCount = 4
            llSpacer?.visibility = View.VISIBLE
        } else {
            // Reached when none or all four counted buttons are enabled. The grid becomes two by
            // two and the spacer is hidden.
            glSocials?.rowCount = 2
            glSocials?.columnCount = 2
            llSpacer?.visibility = View.GONE
        }

        tvTitle.text = localize("Account login")
        etEmail.hint = localize("Enter e-mail")
        etPass.hint = localize("Enter password")
        btLogOut.text = localize("Log out")
        btLogin.text = localize("Log in")
        btRegister.text = localize("Create account")
        btGuest.text = localize("Sign in as a guest")
        btGuest.paintFlags =
            btGuest.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvForgotPassword.text =
            localize("Forgot your password?")
        tvForgotPassword.paintFlags =
            tvForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        etPassConfirm.hint = localize("Confirm password")
        btHaveAcc.text = localize("Already have an account?")
        tvAuthBySocial.text = localize("Log in with")
        btCreateAcc.text = localize("Create account")

        // The underline starts where the agreement phrase begins inside the joined text and runs
        // to its end. With the untranslated texts, "By continuing, you accept " is 26 characters,
        // so characters 26 to the end are underlined.
        val agreeText =
            localize("By continuing, you accept") + " " + localize("the Privacy Policy and End-User License Agreement")
        tvAgree.text =
            SpannableString(agreeText).apply {
                setSpan(
                    UnderlineSpan(),
                    agreeText.indexOf(
                        localize(
                            "the Privacy Policy and End-User License Agreement"
                        )
                    ),
                    agreeText.length,
                    0
                )
            }
        // llFull serves both login and register; llShort is the logged-in layout that shows the
        // account and logout controls.
        llFull
            .setVisible(currentMode == AuthMode.LOGIN || currentMode == AuthMode.REGISTER)
        llShort.setVisible(currentMode == AuthMode.LOGOUT)
        etPassConfirm
            .setVisible(currentMode == AuthMode.REGISTER)
        // In register mode btCreateAcc replaces btLogin, and btHaveAcc replaces btRegister as the
        // way to switch modes.
        btLogin
            .setGone(currentMode == AuthMode.REGISTER)
        btCreateAcc
            .setVisible(currentMode == AuthMode.REGISTER)
        btRegister
            .setVisible(currentMode == AuthMode.LOGIN)
        btHaveAcc
            .setVisible(currentMode == AuthMode.REGISTER)
        // The forgot-password link exists only when a restore URL is set, which its click listener
        // depends on.
        tvForgotPassword
            .setGone(PrefGame.passwordRestoreURL.isNullOrBlank())
        // A guest session hides the guest button because it would only repeat the current state.
        btGuest
            .setGone(PrefSession.loginState == LoginState.GUEST)

        // Tapping this text copies the GUID shown here; the underline marks it as clickable.
        tvAccount.text =
            "${localize("Account")}: ${PrefSession.gameUserGUID}"
        tvAccount.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        tvLoggedBy.text =
            "${localize("Logged in by:")} ${PrefUser.platform}"
        tvVersion.text =
            "TortaFen 1.7.31-${"gms".first()}-${PrefGame.publishType.toString()
                .lowercase()}"
        // Only the register state changes this caption; login and logout share the default text.
        tvAuthSignIn.text = when (currentMode) {
            AuthMode.REGISTER -> localize("or register with your e-mail")
            else -> localize("or use your e-mail")
        }
        tvAgree
            .setGone(PrefGame.agreementURL.isNullOrBlank())
    }

    /**
     * Runs once from onViewCreated. The listeners read mode, prefs and field contents when they
     * are triggered, not when they are attached.
     */
    private fun setupListeners() {
        btClose
            .setOnClickListener { close() }
        btFb
            .setOnClickListener {
                // Each social button shows the progress bar before starting its flow; authResult
                // hides it again when Auth reports back.
                pb.show()
                auth.authFb()
            }
        btVK
            .setOnClickListener {
                pb.show()
                auth.authVk()
            }
        btGoogle
            .setOnClickListener {
                pb.show()
                auth.authGoogle()
            }
        btGooglePlay
            .setOnClickListener {
                pb.show()
                auth.authGooglePlay()
            }
        btHuawei
            .setOnClickListener {
                pb.show()
                // A failed platform login is reported through the SDK's user-auth-failure
                // callback, not through Auth.onResult, so this dialog's progress bar is not hidden
                // by authResult in that case.
                try {
                    // Huawei login goes through the platform manager and not through auth; a
                    // LoginException there means the platform is not set up and is reported as
                    // an auth failure.
                    PlatformManager.login(LoginPlatform.HUAWEI)
                } catch (e: LoginException) {
                    Log.e("TortaFen.Auth", "Huawei auth is not configured!")
                    TortaFen.getInstance().onUserAuthFailure(ApiError("Huawei auth is not configured!"))
                }
            }
        btRegister
            .setOnClickListener {
                // Switching to register mode only re-renders; no request is sent until btCreateAcc
                // is tapped.
                mode = AuthMode.REGISTER
                updateViews()
            }
        btCreateAcc
            .setOnClickListener {
                pb.show()
                // The registration request is run by RegisterAction, which receives this dialog,
                // once the base URL has been updated.
                TortaFenApi.updateBaseUrl("https://auth.", RegisterAction(this))
            }
        btLogin
            .setOnClickListener { submit(false) }
        btLogOut
            .setOnClickListener {
                // Auth shows its own logout confirmation, and this dialog closes at once whatever
                // the answer.
                auth.showLogoutDialog()
                close()
            }
        // Shows white text while pressed and restores the action colour on release. Because the
        // listener returns true for every event, the view's own click handling never runs, and
        // ACTION_UP calls performClick to fire the click listener below.
        btGuest
            .setOnTouchListener { v, m ->
                when (m.action) {
                    MotionEvent.ACTION_DOWN -> {
                        btGuest
                            .setTextColor(resources.getColor(R.color.colorWhite, null))
                    }
                    MotionEvent.ACTION_UP -> {
                        v.performClick()
                        btGuest
                            .setTextColor(resources.getColor(R.color.colorTextAction, null))
                    }
                }
                true
            }
        btGuest
            .setOnClickListener {
                // Guest entry sends no request here; it syncs the language through Auth and
                // dismisses the dialog.
                auth.syncLanguage()
                close()
            }
        tvForgotPassword
            .setOnClickListener { ActivityHelper.openUrl(this, PrefGame.passwordRestoreURL!!) }
        // Uses the same pressed-colour and performClick handling as the guest button.
        tvForgotPassword
            .setOnTouchListener { v, m ->
                when (m.action) {
                    MotionEvent.ACTION_DOWN -> {
                        tvForgotPassword
                            .setTextColor(resources.getColor(R.color.colorWhite, null))
                    }
                    MotionEvent.ACTION_UP -> {
                        v.performClick()
                        tvForgotPassword
                            .setTextColor(resources.getColor(R.color.colorTextAction, null))
                    }
                }
                true
            }
        btHaveAcc
            .setOnClickListener {
                mode = AuthMode.LOGIN
                updateViews()
            }
        // Uses the same pressed-colour and performClick handling as the guest button.
        btHaveAcc
            .setOnTouchListener { v, m ->
                when (m.action) {
                    MotionEvent.ACTION_DOWN -> {
                        btHaveAcc
                            .setTextColor(resources.getColor(R.color.colorWhite, null))
                    }
                    MotionEvent.ACTION_UP -> {
                        v.performClick()
                        btHaveAcc
                            .setTextColor(resources.getColor(R.color.colorTextAction, null))
                    }
                }
                true
            }
        // The GUID goes to the system clipboard under the localized "Account" label.
        tvAccount
            .setOnClickListener {
                (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(
                        localize("Account"), PrefSession.gameUserGUID.toString()
                    )
                )
                Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show()
                Log.i(tag, "Copied ${PrefSession.gameUserGUID}")
            }
        etEmail
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only visual feedback: the field turns to the valid style while the whole
                    // text matches emailPattern and reverts otherwise; submit sends the text
                    // without checking it.
                    if (emailPattern.matcher(s).matches()) {
                        etEmail.background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        etEmail
                            .setTextColor(resources.getColor(R.color.etValidText, null))
                    } else {
                        etEmail.background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        etEmail
                            .setTextColor(resources.getColor(R.color.colorBlack, null))
                    }
                }
            })
        etPass
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Uses the same valid and default styles as the e-mail field, based on
                    // isPasswordValid.
                    if (isPasswordValid(s)) {
                        etPass.background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        etPass
                            .setTextColor(resources.getColor(R.color.etValidText, null))
                    } else {
                        etPass.background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        etPass
                            .setTextColor(resources.getColor(R.color.colorBlack, null))
                    }
                }
            })
        etPassConfirm
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The confirmation turns valid only when it passes the password rule and
                    // equals the current password text. It is checked only when this field
                    // changes, so editing the password afterwards does not restyle it.
                    if (isPasswordValid(s) && s.toString() == etPass.text.toString()) {
                        etPassConfirm.background =
                            resources.getDrawable(R.drawable.et_valid_bg, null)
                        etPassConfirm
                            .setTextColor(resources.getColor(R.color.etValidText, null))
                    } else {
                        etPassConfirm.background =
                            resources.getDrawable(R.drawable.et_bg, null)
                        etPassConfirm
                            .setTextColor(resources.getColor(R.color.colorBlack, null))
                    }
                }

            })
        tvAgree
            .setOnClickListener {
                // Nothing opens when no agreement URL is stored or the fragment has no context.
                PrefGame.agreementURL?.let { url ->
                    ActivityHelper
                        .openUrl(context ?: return@setOnClickListener, url)
                }
            }
        tvVersion
            .setOnLongClickListener {
                // A long press, not a tap, sets the isDM flag and confirms it with a toast;
                // returning true consumes the press.
                PrefAnalytics.isDM = true
                activity?.let {
                    Toast.makeText(
                        it,
                        "Debug mode",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                true
            }
    }

    /**
     * The field values are read inside the base-URL callback, so the request carries the text
     * present when the callback runs. Success and failure go to separate handler classes that both
     * receive this dialog, and force is passed through to RegisterRequest unchanged.
     */
    internal fun submit(force: Boolean) {
        pb.show()
        TortaFenApi.updateBaseUrl("https://auth.") {
            val email = etEmail.text.toString()
            val password = etPass.text.toString()
            it.login(
                    PrefGame.getStoreName(), RegisterRequest(
                        password = password,
                        email = email,
                        force = force
                    ), PrefGame.gameBundle
                ).launchRequestWithErrorHandler(
                LoginSuccessHandler(this),
                LoginErrorHandler(this)
            )
        }
    }

    /**
     * Null or empty input fails first. Otherwise the text needs at least six characters and must
     * fully match namePattern, so "abc12" fails on length before the pattern is tried.
     */
    private fun isPasswordValid(s: CharSequence?): Boolean = !s.isNullOrEmpty() && s.length >= 6 && namePattern.matcher(s).matches()

    companion object
}
