// Stand-in for the AppMetrica push SDK (not served by the registry): a push message as received,
// root being its JSON payload (null when it had none).
package io.appmetrica.analytics.push.coreutils.internal.model

import org.json.JSONObject

class TransportPushMessage(val root: JSONObject?)
