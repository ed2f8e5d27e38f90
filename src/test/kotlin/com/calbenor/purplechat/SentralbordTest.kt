/*
 * Tests the switchboard: a private message, group broadcasts, hand-picked recipients with cancel,
 * and the hours statistics.
 */
package com.calbenor.purplechat

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SentralbordTest : AppHarness() {
    /**
     * Lists which of the users 3 to 5 received this text from the office, user 1.
     */
    private fun receivers(text: String) =
        (3..5).filter { id -> api { fetchPrivateMessages(1, id) }.any { it.sender_id == 1 && it.message == text } }

    private fun openSwitchboard() {
        start(1, "Kontoret", "sentralbord")
        click("Sentralbord")
    }

    @Test fun officeSendsAPrivateMessage() {
        openSwitchboard()
        waitFor("Gunnar Gull")
        // Vera may sit below the visible list, so it is scrolled into view before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Vera Veileder"))
        click("Vera Veileder")
        type("Skriv en melding", "Hei Vera")
        click("Send")
        waitUntil { receivers("Hei Vera") == listOf(5) }
    }

    @Test fun broadcastToGullteamAndToAll() {
        openSwitchboard()
        type("Skriv en melding", "Møte kl 12")
        click("Send til…")
        click("Gullteam")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sendt til Gullteam" }
        assertEquals(listOf(3, 4), receivers("Møte kl 12"))
        type("Skriv en melding", "Stengt i dag")
        click("Send til…")
        click("Alle veiledere")
        waitUntil { receivers("Stengt i dag") == listOf(3, 4, 5) }
    }

    @Test fun handPickedBroadcastAndCancel() {
        openSwitchboard()
        waitFor("Gunnar Gull")
        type("Skriv en melding", "Kun til Vera")
        click("Send til…")
        click("Velg personer")
        // The third toggle in the picker is expected to select Vera alone, user 5.
        compose.onAllNodes(isToggleable())[2].performClick()
        click("Send")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Sendt til Valgte personer" }
        assertEquals(listOf(5), receivers("Kun til Vera"))
        type("Skriv en melding", "Angret")
        click("Send til…")
        click("Velg personer")
        compose.onAllNodes(isToggleable())[0].performClick()
        click("Avbryt")
        compose.waitForIdle()
        Thread.sleep(500)
        assertEquals(emptyList<Int>(), receivers("Angret"))
    }

    @Test fun statsShowTheServersHours() {
        openSwitchboard()
        api {
            val today = java.time.LocalDate.now().toString()
            // Two hours today for user 3 should show as 2 hours for both week and month.
            toggleVaktplan(3, today, 10)
            toggleVaktplan(3, today, 11)
        }
        click("Statistikk")
        waitFor("Uke: 2 t")
        waitFor("Måned: 2 t")
        // Other users still show zero hours for the week.
        assertEquals(true, shown("Uke: 0 t"))
    }
}
