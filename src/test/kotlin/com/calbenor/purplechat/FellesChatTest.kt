/*
 * Tests the shared chat: seeded history, sending, the read mark, a failed send, live messages with
 * presence, and an image upload.
 */
package com.calbenor.purplechat

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import purplechat.stubs.StandIns

class FellesChatTest : AppHarness() {
    @Test fun historySendAndMarkedRead() {
        // The seed puts one message in the shared chat, id 0, before the app starts.
        start(3, "Gunnar Gull", "veileder,gullteam") { sendPrivateMessage(0, 4, "God morgen alle") }
        // Marks the shared chat unread so the test can check that opening it clears the mark.
        prefs.edit().putStringSet("UNREAD_IDS", setOf("0")).commit()
        click("Felleschat")
        waitUntil { messageShown("God morgen alle") }
        type("Skriv en melding", "Hei Greta")
        click("Send")
        waitUntil { api { fetchFellesMessages() }.any { it.sender_id == 3 && it.message == "Hei Greta" } }
        waitUntil { prefs.getInt("LAST_READ_FELLES_ID", 0) == 2 }
        assertEquals(false, prefs.getStringSet("UNREAD_IDS", emptySet())!!.contains("0"))
    }

    @Test fun failedSendIsShown() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Felleschat")
        awaitAppOnline(3)
        StandIns.rest.down = true
        type("Skriv en melding", "Hei")
        click("Send")
        waitUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Feil fra server: HTTP 503") }
    }

    @Test fun liveMessagesAndWhoIsInTheRoom() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Felleschat")
        awaitAppOnline(3)
        val greta = otherClient(4, "presence-felles-chat", "client-felles-msg")
        // The room count reaches two once this second client has joined the presence channel.
        waitFor("2 i rommet")
        greta.trigger("presence-felles-chat", "client-felles-msg", """{"message":"Hei fra Greta","sender_name":"Greta Gull","time":"2026-12-15 10:00:00"}""")
        waitUntil { messageShown("Hei fra Greta") }
        // Only the clock part of the message's time field is expected to show.
        waitFor("10:00")
    }

    @Test fun imageIsUploadedAndShared() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Felleschat")
        click("Bilde")
        pickImage(byteArrayOf(9, 8, 7))
        waitUntil { api { fetchFellesMessages() }.any { it.message!!.startsWith("<img src=\"http://127.0.0.1:") } }
    }
}
