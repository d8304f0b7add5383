/*
 * Handles incoming push messages and token refreshes. When a message has a data payload, the
 * service reads one keyed value from it. It appends that value to a user property through the
 * analytics SDK only when the value is non-empty, but it tracks an event carrying the value even
 * when it is empty. If the message also has a notification part, the service posts a local
 * notification whose tap opens the launch intent with the same value attached. New tokens are
 * logged and handed to TokenSyncManager.startSync.
 */
package com.evlaLin.mediation.firebase

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild
import app.sync.TokenSyncManager
import app.util.AnalyticsReporter
import app.util.Logger2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evlaLin.mediation.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Logger2.debug(Logger2.TAG, (StringDecoder.decode("", "")) + message.from)

        // A missing key yields an empty string. That skips the user-property append but is still
        // sent in the tracked event and the intent extra.
        val uniqValue = message.data.getOrDefault(StringDecoder.decode("", ""), "")
        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            Logger2.debug(Logger2.TAG, (StringDecoder.decode("", "")) + message.data)
            if (uniqValue.isNotEmpty()) { //如果有数据，增加用户属性
                // The list holds a single element, so the array always carries exactly one value.
                val pairs = listOf(uniqValue)
                try {
                    val jsonObject = JSONObject()
                    val array = JSONArray()
                    for (value in pairs) {
                        array.put(value)
                    }
                    jsonObject.put(StringDecoder.decode("", ""), array)
                    val sdk = AnalyticsReporter.sdk
                    // When AnalyticsReporter.sdk is null, the append is skipped without any error.
                    sdk?.user_uniqAppend(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            try {
                val properties = JSONObject()
                properties.put(StringDecoder.decode("", ""), uniqValue)
                val sdk = AnalyticsReporter.sdk
                // Runs for every data message, independent of the append above, and is again
                // skipped when the SDK is null.
                sdk?.track((StringDecoder.decode("", "")), properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // 收到Noti也跳转
        val notification = message.notification
        // The notification part is handled whether or not a data payload was present.
        if (notification != null) {
            // Create the pending intent to launch the activity
            val channelId = this.getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
            val launchIntent = AdSdkManager.pendingIntent
            // Without a launch intent, the notification is posted with no content intent.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                launchIntent.putExtra(StringDecoder.decode("", ""), uniqValue)
                // Request code 0 combined with FLAG_UPDATE_CURRENT means a later message
                // overwrites the extras of the pending intent created earlier. FLAG_IMMUTABLE
                // states the mutability that recent Android versions require.
                notificationBuilder.setContentIntent(
                    PendingIntent.getActivity(
                        this, 0 /* Request code */,
                        launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
            val notificationManager =
                this.getSystemService(StringDecoder.decode("", "")) as NotificationManager
            // The channel is created on every notification. Re-creating an existing channel ID
            // does not add a second channel.
            val channel = NotificationChannel(
                channelId,
                StringDecoder.decode("", ""),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
            // The fixed ID 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM registration
     * token is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        Logger2.debug(Logger2.TAG, StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), token))

        // The token is not stored here; persisting or sending it is left to TokenSyncManager.
        TokenSyncManager.startSync(token)
    }

    companion object {
        private val TAG = StringDecoder.decode("", "")
    }
}
