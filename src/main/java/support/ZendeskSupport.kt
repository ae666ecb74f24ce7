/*
 * Sets up the Zendesk Support SDK from credentials stored in PrefSupport, opens the right support
 * screen, and drives a once-a-minute poll on the main handler. Until init succeeds,
 * PollRequestsTask only reschedules itself, because Support has no provider to fetch from. Each
 * poll passes the full request list to UnupdatedRequestsCallback.
 */
package support

import android.content.Context
import app.api2.RequestSubjectBuilder
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import zendesk.core.Zendesk
import zendesk.support.Request
import zendesk.support.Support
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

object ZendeskSupport {
    /**
     * Keeps pollTask from being posted twice, which would start parallel self-rescheduling chains.
     * Once set, later init calls do not post it again.
     */
    private var polling = false

    /**
     * Starts Zendesk with the account stored in PrefSupport and the request polling, once; false
     * while no account is stored.
     */
    fun init(context: Context): Boolean {
        val url = PrefSupport.zendeskUrl
        val appId = PrefSupport.zendeskAppId
        val clientId = PrefSupport.zendeskClientId
        // A blank value counts as missing, so an empty stored URL also returns false before
        // anything is initialised.
        if (url.isNullOrBlank() || appId.isNullOrBlank() || clientId.isNullOrBlank()) return false
        // A provider that is already present means Support was initialised, so repeated init calls
        // skip re-initialising.
        if (Support.INSTANCE.provider() == null) {
            Zendesk.INSTANCE.init(context, url, appId, clientId)
            Support.INSTANCE.init(Zendesk.INSTANCE)
        }
        if (!polling) {
            polling = true
            TortaFen.getInstance().mainHandler.post(pollTask)
        }
        return true
    }

    fun openSupport(context1: Context?) {
        val context = context1 ?: return
        // Without an initialised Support provider, openSupport returns without showing anything.
        val provider = Support.INSTANCE.provider()?.requestProvider() ?: return
        provider.getAllRequests(object : ZendeskCallback<List<Request>>() {
            override fun onSuccess(requests: List<Request>?) {
                // With no existing tickets, the user goes straight to a new-request form with a
                // built subject and the android and game-bundle tags.
                if (requests == null || requests.isEmpty()) {
                    RequestActivity.builder().withRequestSubject(RequestSubjectBuilder.buildSubject(context)).withTags("android", PrefGame.gameBundle).show(context)
                } else {
                    RequestListActivity.builder().show(context)
                }
            }

            // A failed lookup falls back to the same new-request form instead of showing nothing.
            override fun onError(errorResponse: ErrorResponse) {
                RequestActivity.builder().withRequestSubject(RequestSubjectBuilder.buildSubject(context)).withTags("android", PrefGame.gameBundle).show(context)
            }
        })
    }

    @JvmField
    val pollTask: Runnable = PollRequestsTask()

    // Checks the user's requests and re-schedules itself every minute
    class PollRequestsTask : Runnable {
        override fun run() {
            val provider = Support.INSTANCE.provider()?.requestProvider()
            if (provider != null) {
                provider.getAllRequests(UnupdatedRequestsCallback())
            }
            // Rescheduling happens even when no provider exists, so polling keeps running and
            // starts fetching once Support is initialised. The delay is 60000 ms.
            TortaFen.getInstance().mainHandler.postDelayed(this, 60000L)
        }
    }
}
