/*
 * Holds menu button, floating-button and support-link settings parsed by Gson; saveToPref copies
 * every field into PrefGame, replacing each null with a fixed default so no stored value is null.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

internal data class ActionsMenuResponse(
        @SerializedName("show_bt_server") val showBtServer: Boolean? = null,
        @SerializedName("show_bt_exit") val showBtExit: Boolean? = null,
        @SerializedName("show_bt_auth") val showBtAuth: Boolean? = null,
        @SerializedName("show_bt_community") val showBtCommunity: Boolean? = null,
        @SerializedName("show_bt_support") val showBtSupport: Boolean? = null,
        @SerializedName("bg_color") val bgColor: String? = null,

        @SerializedName("show_bt_buy") val showBtBuy: Boolean? = null,

        @SerializedName("show_floating_button") val showFloatingButton: Boolean? = false,
        @SerializedName("fb_x_Percent") val fbXPercent: Int? = null,
        @SerializedName("fb_y_Percent") val fbYPercent: Int? = null,
        @SerializedName("fb_width") val fbWidth: Int? = null,
        @SerializedName("fb_height") val fbHeight: Int? = null,

        @SerializedName("supportKeys") var supportKeys: SupportKeys? = null
) {
    internal fun saveToPref(){
        // A missing button flag defaults to true, so an absent key enables that flag.
        PrefGame.showBtServer = showBtServer ?: true
        PrefGame.showBtExit = showBtExit ?: true
        PrefGame.showBtAuth = showBtAuth ?: true
        PrefGame.showBtCommunity = showBtCommunity ?: true
        PrefGame.showBtSupport = showBtSupport ?: true
        PrefGame.showBtBuy = showBtBuy ?: true
        PrefGame.bgColor = bgColor ?: "#66000000"

        // Unlike the button flags, this is stored as true only for an explicit true; null and
        // false both store false.
        PrefGame.showFloatingButton = showFloatingButton == true
        // Missing position and size values fall back to 0.
        PrefGame.fbXPercent = fbXPercent ?: 0
        PrefGame.fbYPercent = fbYPercent ?: 0
        PrefGame.fbWidth = fbWidth ?: 0
        PrefGame.fbHeight = fbHeight ?: 0

        // If supportKeys is absent, the safe call yields null and both link flags default to true.
        PrefGame.useAuthToken4SupportLinks = supportKeys?.useAuthToken4SupportLinks ?: true
        PrefGame.useAuthToken4CommunityLinks = supportKeys?.useAuthToken4CommunityLinks ?: true
    }
}
