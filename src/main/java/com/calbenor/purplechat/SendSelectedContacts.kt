/*
 * Broadcasts to the manually chosen contacts: it collects their ids in allContacts order, closes
 * the dialog, clears the selection and then calls sendBroadcast with a fixed label.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class SendSelectedContacts(
    private val allContacts: List<SentralbordProfile>,
    private val sendBroadcast: (String, List<Int>) -> Unit,
    private val manualSelectedUsers: MutableState<Set<Int>>,
    private val showManualSelectDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Selected ids missing from allContacts are dropped; for example, selection {7, 3} with
        // contacts [3, 5, 7] sends [3, 7].
        val selected = allContacts
            .filter { manualSelectedUsers.value.contains(it.id) }.map { it.id }
        showManualSelectDialog.value = false
        manualSelectedUsers.value = emptySet()
        sendBroadcast("Valgte personer", selected)
    }
}
