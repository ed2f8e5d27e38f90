/*
 * Closes the broadcast menu, then broadcasts under the label "Gullteam" to only the contacts
 * flagged isGullteam; if none are flagged, sendBroadcast receives an empty list.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class SelectGullteamAction(
    private val sendBroadcast: (String, List<Int>) -> Unit,
    private val allContacts: List<SentralbordProfile>,
    private val showBroadcastMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBroadcastMenu.value = false
        val ids = allContacts.filter { it.isGullteam }.map { it.id }
        sendBroadcast("Gullteam", ids)
    }
}
