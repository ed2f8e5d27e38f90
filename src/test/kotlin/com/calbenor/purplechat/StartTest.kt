/*
 * Tests the first screen with and without a saved login, and that a saved login goes online.
 */
package com.calbenor.purplechat

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class StartTest : AppHarness() {
    @Test fun withoutSavedLoginOpensLogin() {
        start()
        waitFor("Logg inn")
        assertEquals(false, shown("Felleschat"))
    }

    @Test fun withSavedLoginOpensWelcomeAndGoesOnline() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        waitFor("Hei, Gunnar Gull")
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // The notification channel exists after start, before any push arrives.
        assertNotNull(manager.getNotificationChannel("purple_chat_alerts"))
        awaitAppOnline(3)
        val other = otherClient(4, "presence-purple-chat", "client-busy-status")
        // Another client on the presence channel sees user 3 as a member.
        assertEquals(true, 3 in other.members("presence-purple-chat"))
    }
}
