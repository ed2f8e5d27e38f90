/*
 * Tests the adviser side: chat history, quick and failing sends, an image, live messages with the
 * unread mark, and taking roster hours with or without gullteam.
 */
package com.calbenor.purplechat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.AnnotatedString
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import purplechat.stubs.StandIns

class VeilederChatTest : AppHarness() {
    /**
     * Same Monday as the roster tab computes, so shifts can be compared by date.
     */
    private val monday = LocalDate.now().with(DayOfWeek.MONDAY).toString()

    @Test fun adviserSeesTheHistoryAndSendsText() {
        start(3, "Gunnar Gull", "veileder,gullteam") { sendPrivateMessage(3, 1, "Velkommen, Gunnar") }
        click("Chat med sentralbordet")
        click("Kontoret")
        waitUntil { messageShown("Velkommen, Gunnar") }
        type("Skriv en melding", "Takk!")
        click("Send")
        waitUntil { api { fetchPrivateMessages(1, 3) }.any { it.sender_id == 3 && it.message == "Takk!" } }
    }

    @Test fun quickSendsAllGoLiveAndAFailedSendIsShown() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Chat med sentralbordet")
        click("Kontoret")
        awaitAppOnline(3)
        val received = ArrayList<String>()
        // Listens on the office's inbox, user 1, as the office would.
        otherClient(1, "private-inbox-1", "client-purple-msg", received)
        // Both sends come before the app has subscribed to the office's inbox.
        val setText = compose.onNodeWithText("Skriv en melding", substring = true).fetchSemanticsNode().config[SemanticsActions.SetText].action!!
        val send = compose.onNodeWithText("Send").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        // Both texts are set and sent in one idle pass, with no wait between them.
        compose.runOnIdle { for (text in listOf("Første", "Andre")) { setText(AnnotatedString(text)); send() } }
        // Both sends must arrive, with "Andre" second.
        waitUntil { synchronized(received) { received.size == 2 && received[1].contains("Andre") } }
        StandIns.rest.down = true
        type("Skriv en melding", "Tredje")
        click("Send")
        // A failed private send shows this fixed toast rather than the HTTP status.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Feil fra server: Meldingen ble ikke sendt" }
    }

    @Test fun adviserSendsAnImage() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Chat med sentralbordet")
        click("Kontoret")
        click("📷")
        pickImage(byteArrayOf(1, 2, 3))
        waitUntil { api { fetchPrivateMessages(1, 3) }.isNotEmpty() }
        val sent = api { fetchPrivateMessages(1, 3) }.single().message!!
        // Fetches the image URL from the sent message and checks that it serves the picked bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(sent.substringAfter("src=\"").substringBefore("\"")).readBytes())
    }

    @Test fun liveMessageMarksTheSenderAndReachesTheOpenChat() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Chat med sentralbordet")
        awaitAppOnline(3)
        val office = otherClient(1, "private-inbox-3", "client-purple-msg")
        office.trigger("private-inbox-3", "client-purple-msg", """{"message":"Ring meg","sender_id":1,"sender_name":"Kontoret","time":"2026-12-15 10:00:00"}""")
        // A live message to a closed chat marks the sender with "● Ny" in the contact list.
        waitFor("● Ny")
        click("Kontoret")
        // "Lukk" appearing shows the chat with the office is open.
        waitFor("Lukk")
        office.trigger("private-inbox-3", "client-purple-msg", """{"message":"Er du der?","sender_id":1,"sender_name":"Kontoret","time":"2026-12-15 10:01:00"}""")
        waitUntil { messageShown("Er du der?") }
        // A live message into the open chat must not mark the sender unread.
        assertEquals(false, prefs.getStringSet("UNREAD_IDS", emptySet())!!.contains("1"))
    }

    @Test fun gullteamTakesAnHourAndBrowsesWeeks() {
        start(3, "Gunnar Gull", "veileder,gullteam")
        click("Chat med sentralbordet")
        click("Vaktplan")
        click("Ledig - Trykk for å ta vakt")
        waitFor("Gunnar Gull")
        waitFor("Mine timer: uke 1 t")
        // The shift is expected at hour 10 of this Monday, under Gunnar's name.
        assertEquals(listOf(VaktShift(monday, 10, "Gunnar Gull")), api { fetchWeeklyVaktplan(monday) }.shifts)
        click("Neste uke")
        // The next week has no shift, and going back shows Gunnar's again.
        waitUntil { !shown("Gunnar Gull") }
        click("Forrige uke")
        waitFor("Gunnar Gull")
    }

    @Test fun adviserWithoutGullteamCannotTakeAnHour() {
        start(5, "Vera Veileder", "veileder")
        click("Chat med sentralbordet")
        click("Vaktplan")
        click("Ledig - Trykk for å ta vakt")
        compose.waitForIdle()
        // Gives a take that should not happen time to reach the server before checking the week is
        // still empty.
        Thread.sleep(500)
        assertEquals(emptyList<VaktShift>(), api { fetchWeeklyVaktplan(monday) }.shifts)
    }
}
