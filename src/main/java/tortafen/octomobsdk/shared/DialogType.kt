package tortafen.octomobsdk.shared

/**
 * Which auth dialog Auth.auth() shows: BASIC the e-mail and social one (AuthDialog), FANCY the
 * social-buttons one (AuthDialogFragment).
 */
enum class DialogType { BASIC, FANCY }
