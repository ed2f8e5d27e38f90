/*
 * Closes the broadcast menu, then passes the ids of every contact in allContacts, in list order,
 * to sendBroadcast under the label "Alle veiledere".
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class SelectAllVeiledereAction(
    private val sendBroadcast: (String, List<Int>) -> Unit,
    private val allContacts: List<SentralbordProfile>,
    private val showBroadcastMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBroadcastMenu.value = false
        val ids = allContacts.map { it.id }
        sendBroadcast("Alle veiledere", ids)
    }
}
