/*
 * Receives Firebase Cloud Messaging pushes and turns those that carry a notification payload into
 * a local system notification, unless their data map has a "yamp" key. Token refreshes are logged
 * and passed on to TortaFen through updatePushToken. The notification uses the activity that
 * TortaFen's instance currently holds in two ways: its class is the tap target and its application
 * icon is the small icon. An activity must therefore be set on that instance before a message
 * arrives.
 */
package tortafen.octomobsdk.features.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.updatePushToken

class OctoFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A message produces a notification only when it has no "yamp" data key, has a notification
     * payload, and has both a body and a title. Any other message is only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (!remoteMessage.data.containsKey("yamp")) {
            if (remoteMessage.notification != null) {
                Log.d(
                    TAG,
                    "Message Notification Body: " + remoteMessage.notification!!.body
                )
                // Create an explicit intent for an Activity in your app

                val body = remoteMessage.notification!!.body ?: return

                // A null body or a null title returns early, so a half-filled payload shows
                // nothing.
                val title = remoteMessage.notification!!.title ?: return

                // Tapping reopens the activity class TortaFen currently holds; with CLEAR_TOP,
                // activities above an existing instance are closed.
                val intent = Intent(this, TortaFen.getInstance().activity.javaClass)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // FLAG_ONE_SHOT lets the pending intent fire only once. Android requires
                // FLAG_IMMUTABLE or FLAG_MUTABLE when an app targets Android 12 or later.
                val flag =
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                val pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, flag)

                // The builder and the channel created below share this ID, so on Oreo and later
                // the notification is posted to that channel.
                val channelId =
                    getString(R.string.default_notification_channel_id)

                val defaultSoundUri: Uri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // setAutoCancel removes the notification from the shade once the user taps it.
                val builder = NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(TortaFen.getInstance().activity.applicationInfo.icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)

                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists with the same values does nothing, so
                    // running this for each message keeps the existing channel.
                    notificationManager.createNotificationChannel(
                        NotificationChannel(
                            channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    )
                }
                // Every notification uses the fixed ID 0, so each new message replaces the one
                // already shown.
                notificationManager.notify(0, builder.build())
            }
        }

    }

    /**
     * Called when the FCM registration token is generated or updated.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        sendRegistrationTokenToServer(token)
    }

    /**
     * The token is only logged here. updatePushToken is called with no arguments.
     */
    private fun sendRegistrationTokenToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        TortaFen.getInstance().updatePushToken()
    }

    companion object {
        /**
         * This tag is used for every log line in this service.
         */
        private const val TAG = "OctoFirebaseMsgService"
    }
}
