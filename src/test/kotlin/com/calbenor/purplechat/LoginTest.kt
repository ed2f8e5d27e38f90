/*
 * Tests login by username and password, both accepted and rejected.
 */
package com.calbenor.purplechat

import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppHarness() {
    @Test fun goodPasswordSavesTheLoginAndOpensWelcome() {
        start()
        // The padded username must still log in as Gunnar.
        type("Brukernavn", " gunnar ")
        type("Passord", "gull123")
        click("Logg inn")
        waitFor("Hei, Gunnar Gull")
        assertEquals(3, prefs.getInt("USER_ID", 0))
        assertEquals("veileder,gullteam", prefs.getString("ALL_ROLES", null))
        awaitAppOnline(3)
    }

    @Test fun wrongPasswordShowsTheErrorAndStays() {
        start()
        type("Brukernavn", "gunnar")
        type("Passord", "feil")
        click("Logg inn")
        waitFor("Kunne ikke logge inn")
        // A failed login leaves no saved user id.
        assertEquals(0, prefs.getInt("USER_ID", 0))
    }
}
