/*
 * Tests the push service: a push with a sender marks that sender unread, and every push posts a
 * notification.
 */
package com.calbenor.purplechat

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppHarness() {
    @Test fun pushMarksTheSenderUnreadAndNotifies() {
        // Robolectric builds and creates the service without the app running.
        val service = Robolectric.buildService(PurpleFirebaseService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("1@fcm.googleapis.com")
            .addData("title", "Kontoret").addData("body", "Ring meg").addData("sender_id", "1").build())
        // A push with no sender_id still posts a notification but adds nothing to UNREAD_IDS, so
        // the set stays {"1"} and two notifications are posted.
        service.onMessageReceived(RemoteMessage.Builder("1@fcm.googleapis.com").addData("title", "Info").build())
        assertEquals(setOf("1"), prefs.getStringSet("UNREAD_IDS", null))
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        val first = posted.single { it.extras.getString(Notification.EXTRA_TITLE) == "Kontoret" }
        assertEquals("Ring meg", first.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("purple_chat_alerts", first.channelId)
        // The notification's tap opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(first.contentIntent).savedIntent.component!!.className)
        assertEquals(2, posted.size)
    }
}
