/*
 * Exercises the screen the app shows once started as a given user: role-dependent buttons, the
 * busy switch, password change, the shared chat's unread mark and logout. Each test starts the app
 * through AppHarness with a user id, name and comma-separated role list, acts on the Compose UI,
 * and then checks the UI, the stored preferences or the server's own state via api. Every check
 * that depends on the server comes after a waitFor or waitUntil, because the app's replies and
 * updates arrive only after the UI action.
 */
package com.calbenor.purplechat

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class WelcomeTest : AppHarness() {
    @Test fun buttonsFollowTheRoles() {
        start(5, "Vera Veileder", "veileder")
        waitFor("Chat med sentralbordet")
        assertEquals(false, shown("Sentralbord"))
        // The first session is stopped before starting again with another user and roles, so the
        // second half checks a fresh start and not the veileder's screen.
        stop()
        start(1, "Kontoret", "sentralbord")
        waitFor("Felleschat")
        assertEquals(true, shown("Sentralbord"))
        assertEquals(false, shown("Chat med sentralbordet"))
    }

    @Test fun busySwitchTellsTheServer() {
        start(4, "Greta Gull", "veileder,gullteam")
        compose.onNode(isToggleable()).performClick()
        // Polls the server's veileder contact list until user 4 reports is_busy; first throws if
        // id 4 is missing from that list.
        waitUntil { api { fetchContacts("veileder") }.first { it.id == 4 }.is_busy }
        // The default false means this passes only if IS_BUSY was actually written as true.
        assertEquals(true, prefs.getBoolean("IS_BUSY", false))
    }

    @Test fun busySwitchRollsBackWhenTheServerFails() {
        // The id 99 is meant to make the server refuse the busy toggle, so the switch must end off
        // again.
        start(99, "Ukjent", "veileder")
        compose.onNode(isToggleable()).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Feil fra server: Server returnerte ikke success" }
        compose.onNode(isToggleable()).assertIsOff()
        // The default true makes a missing key fail, so IS_BUSY must have been stored as false
        // after the rollback.
        assertEquals(false, prefs.getBoolean("IS_BUSY", true))
    }

    @Test fun changePasswordShowsTheServersMessage() {
        start(5, "Vera Veileder", "veileder")
        click("Bytt passord")
        type("Nåværende passord", "feil")
        type("Nytt passord", "nytt123")
        click("Lagre")
        waitFor("Feil nåværende passord")
        // The field still holds "feil" from the failed attempt; clearing it makes the second save
        // send "vera123" on its own.
        compose.onNodeWithText("Nåværende passord", substring = true).performTextClearance()
        type("Nåværende passord", "vera123")
        click("Lagre")
        waitFor("Passordet er endret")
        // A login with the new password proves that the change reached the server, not only that
        // the message appeared.
        assertEquals(true, api { login("vera", "nytt123") }.success)
    }

    @Test fun sharedChatMessageMarksItUnreadAndLogoutForgetsTheLogin() {
        start(5, "Vera Veileder", "veileder")
        // Client events reach only sockets subscribed when they are sent, so the app must be
        // online before user 4 sends on the shared chat.
        awaitAppOnline(5)
        otherClient(4, "presence-felles-chat", "client-felles-msg")
            .trigger("presence-felles-chat", "client-felles-msg", """{"message":"Hei alle","sender_name":"Greta Gull","time":"2026-12-15 10:00:00"}""")
        waitFor("Ny")
        click("Logg ut")
        waitFor("Logg inn")
        assertEquals(0, prefs.getInt("USER_ID", 0))
    }
}
