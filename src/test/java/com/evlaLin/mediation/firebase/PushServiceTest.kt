package com.evlaLin.mediation.firebase

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.ads.AdSdkManager
import app.util.AnalyticsReporter
import app.util.MmkvStore
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import support.Sdk
import wonder.WonderActivity

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Sdk.unserveHidden()

    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    @Test
    fun messagePostsANotificationAndANewTokenIsSynced() {
        Sdk.attach(app)
        AnalyticsReporter.getSdk()
        AdSdkManager.pendingIntent = Intent(app, WonderActivity::class.java)
        // The notification service is looked up by a hidden name: serve it there.
        Sdk.serveHidden(Context.NOTIFICATION_SERVICE)
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The push id's data key is hidden: "" on both the reading and the tapping side.
        service.onMessageReceived(RemoteMessage("sender", mapOf("" to "u1"), RemoteMessage.Notification("T", "B")))
        val ta = ShadowLog.getLogsForTag("ThinkingAnalytics").map { it.msg }
        assertTrue(ta.any { it.startsWith("user_uniqAppend {\"\":[\"u1\"]}") })
        assertTrue(ta.any { it.startsWith("track  ") && it.contains("\"u1\"") })
        assertEquals("T", shadowOf(posted()).contentTitle)
        assertEquals("B", shadowOf(posted()).contentText)
        val tap = shadowOf(posted().contentIntent).savedIntent
        assertEquals(WonderActivity::class.java.name, tap.component!!.className)
        assertEquals("u1", tap.getStringExtra(""))
        // The next message's tap carries its own value (Android keeps a copy of a PendingIntent's Intent, Robolectric
        // the object itself: a fresh Intent stands in for that copy); a message with only a notification is posted too.
        AdSdkManager.pendingIntent = Intent(app, WonderActivity::class.java)
        service.onMessageReceived(RemoteMessage("sender", mapOf("" to "u2"), RemoteMessage.Notification("T", "B")))
        assertEquals("u2", shadowOf(posted().contentIntent).savedIntent.getStringExtra(""))
        service.onMessageReceived(RemoteMessage("sender", emptyMap(), RemoteMessage.Notification("T3", "B3")))
        assertEquals("T3", shadowOf(posted()).contentTitle)

        // A new token goes to the sync, whose signed request stops at the hidden digest name; nothing is stored.
        MmkvStore.putString("", "adid1")
        val stopped = { ShadowLog.getLogsForTag("").any { "MessageDigest" in it.msg } }
        assertFalse(stopped())
        service.onNewToken("tok1")
        for (i in 1..50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (stopped()) break
            Thread.sleep(100)
        }
        assertTrue(stopped())
        assertEquals("adid1", MmkvStore.getString("", ""))
    }
}
