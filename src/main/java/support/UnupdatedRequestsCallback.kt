/*
 * Runs when the Zendesk request list arrives. For each request whose id is not yet in
 * PrefSupport.zendeskReqsIDsWithSysComment, it builds a text block of app, account and device
 * details and submits it through TortaFenApi as a ticket update. Each submission runs in its own
 * GlobalScope coroutine, so the loop never waits for the network. The id is recorded only in the
 * success handler, so a failed update leaves the request eligible again the next time a listing
 * reaches this callback.
 */
package support

import android.util.Log
import app.api.TortaFenApi
import app.api2.launchRequest
import app.api2.launchRequestWithErrorHandler
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.device.DeviceInfo
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.support.ZendeskTicketUpdateRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import java.util.Locale
import zendesk.support.Request

// Attaches a diagnostic comment to every request that has not received one yet
class UnupdatedRequestsCallback : ZendeskCallback<List<Request>>() {
    override fun onSuccess(requests: List<Request>?) {
        // A null list from the provider is ignored, and an empty list just skips the loop.
        requests ?: return
        for (req in requests) {
            // This set is the only de-duplication, and it is checked before any coroutine starts,
            // so recorded requests cost nothing.
            if (PrefSupport.zendeskReqsIDsWithSysComment.contains(req.id)) {
                continue
            }
            // Logging comes before the null-id check, so a request without an id can still be
            // logged here.
            if (TortaFen.getInstance().isDebugMode()) {
                Log.d("ZENDESK", "Found not updated Req ${req.id}")
            }
            // The update request needs the id, so requests without one are skipped silently and
            // never recorded.
            val id = req.id ?: continue
            // The Deferred is never awaited, and the trailing launchRequest gets an empty handler,
            // so the loop moves on at once.
            GlobalScope.async {
                // The API client is taken with a different base URL for this call, and everything
                // below runs inside that callback with the supplied api.
                TortaFenApi.updateBaseUrl("https://misc.") { api ->
                    val appContext = TortaFen.getInstance().application
                    // This is the fallback text. If any step of building the report throws, this
                    // string is submitted instead of the details.
                    var comment = "something goes wrong"
                    try {
                        // Blank lines group the report into app, account, social login,
                        // advertising, language, device, time, network, memory and storage
                        // sections. String templates print a null value as the text null instead
                        // of failing.
                        val str = StringBuilder()
                        str.append("\nPlatform Name = Android")
                        str.append("\nBundleID = ${appContext.packageName}")
                        str.append("\nSDK version = 1.7.31")
                        str.append("\nPublish type = ${PrefGame.publishType.name}")
                        str.append("\n")
                        str.append("\nUser email = ${PrefUser.email}")
                        str.append("\nUser game current nikname = ${PrefUser.userNikName}")
                        str.append("\nCurrent server ID = ${TortaFen.getInstance().serverID}")
                        str.append("\nInternal Client ID = ${PrefUser.internalClientId}")
                        str.append("\n")
                        str.append("\nAuth type = ${PrefUser.platform}")
                        str.append("\nUser social id = ${PrefUser.userIdSocial}")
                        str.append("\nUser social nikname = ${PrefUser.userNikNameSocial}")
                        str.append("\nUser social profile picture = ${PrefUser.profilePicture}")
                        str.append("\nUser social age = ${PrefUser.age}")
                        str.append("\nUser social gender = ${PrefUser.gender}")
                        str.append("\nUser social birthday = ${PrefUser.birthday}")
                        str.append("\n")
                        str.append("\nAdvertising Id = ${PrefUser.adverstingClientId}")
                        str.append("\n")
                        str.append("\nSystem Language = ${Locale.getDefault().displayLanguage}")
                        str.append("\nUser selected language = ${PrefGame.currentLang}")
                        str.append("\n")
                        // Each DeviceInfo.getInfo call takes the application context and a numeric
                        // selector. The label written before it is the only description of the
                        // value.
                        val c = appContext
                        str.append("\nDEVICE_SYSTEM_NAME = ${DeviceInfo.getInfo(c, 2)}")
                        str.append("\nDEVICE_VERSION = ${DeviceInfo.getInfo(c, 3)}")
                        str.append("\nDEVICE_SYSTEM_VERSION = ${DeviceInfo.getInfo(c, 4)}")
                        str.append("\nDEVICE_TOKEN = ${DeviceInfo.getInfo(c, 5)}")
                        str.append("\nDEVICE_NAME = ${DeviceInfo.getInfo(c, 6)}")
                        str.append("\nDEVICE_UUID = ${DeviceInfo.getInfo(c, 7)}")
                        str.append("\nDEVICE_MANUFACTURE = ${DeviceInfo.getInfo(c, 8)}")
                        str.append("\nDEVICE_LANGUAGE = ${DeviceInfo.getInfo(c, 11)}")
                        str.append("\nDEVICE_LOCAL_COUNTRY_CODE = ${DeviceInfo.getInfo(c, 13)}")
                        str.append("\n")
                        str.append("\nDEVICE_TIME_ZONE = ${DeviceInfo.getInfo(c, 12)}")
                        str.append("\nDEVICE_CURRENT_YEAR = ${DeviceInfo.getInfo(c, 14)}")
                        str.append("\nDEVICE_CURRENT_DATE_TIME = ${DeviceInfo.getInfo(c, 15)}")
                        str.append("\nDEVICE_CURRENT_DATE_TIME_ZERO_GM = ${DeviceInfo.getInfo(c, 16)}")
                        str.append("\nDEVICE_HARDWARE_MODEL = ${DeviceInfo.getInfo(c, 17)}")
                        str.append("\nDEVICE_NUMBER_OF_PROCESSORS = ${DeviceInfo.getInfo(c, 18)}")
                        str.append("\n    ")
                        str.append("\nDEVICE_NETWORK = ${DeviceInfo.getInfo(c, 20)}")
                        str.append("\nDEVICE_NETWORK_TYPE = ${DeviceInfo.getInfo(c, 21)}")
                        str.append("\nDEVICE_IP_ADDRESS_IPV4 = ${DeviceInfo.getInfo(c, 22)}")
                        str.append("\nDEVICE_IP_ADDRESS_IPV6 = ${DeviceInfo.getInfo(c, 23)}")
                        str.append("\nDEVICE_MAC_ADDRESS = ${DeviceInfo.getInfo(c, 24)}")
                        str.append("\n")
                        str.append("\nDEVICE_TOTAL_MEMORY = ${DeviceInfo.getInfo(c, 26)}")
                        str.append("\nDEVICE_FREE_MEMORY = ${DeviceInfo.getInfo(c, 27)}")
                        str.append("\nDEVICE_USED_MEMORY = ${DeviceInfo.getInfo(c, 28)}")
                        str.append("\n")
                        str.append("\nDEVICE_IN_INCH = ${DeviceInfo.getInfo(c, 35)}")
                        str.append("\nDEVICE_TOTAL_DISK_SIZE = ${DeviceInfo.getInfo(c, 29)}")
                        str.append("\nDEVICE_FREE_DISK_SIZE = ${DeviceInfo.getInfo(c, 30)}")
                        str.append("\nDEVICE_USED_DISK_SIZE = ${DeviceInfo.getInfo(c, 31)}")
                        str.append("\n\n\n")
                        // This line is reached only when every append succeeded, and it replaces
                        // the fallback text.
                        comment = str.toString()
                    } catch (_: Exception) {
                    }

                    // On success the id is recorded, so later polls skip this request. On failure
                    // only the stack trace is printed and the id stays unrecorded, so the comment
                    // is tried again on a later listing.
                    api.submitSupportTicket(ZendeskTicketUpdateRequest(id, comment)).launchRequestWithErrorHandler({
                        PrefSupport.zendeskReqsIDsWithSysComment.add(id)
                    }) { e ->
                        e.printStackTrace()
                    }
                }
            }.launchRequest {

            }
        }
    }

    /**
     * Errors from listing requests are ignored. ZendeskSupport's poll calls again a minute later
     * anyway.
     */
    override fun onError(errorResponse: ErrorResponse) {
    }
}
