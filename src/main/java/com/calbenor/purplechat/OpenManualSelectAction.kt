/*
 * Closes the broadcast menu, clears any earlier manual selection and opens the manual selection
 * dialog, so each dialog starts with nothing chosen.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class OpenManualSelectAction(
    private val showBroadcastMenu: MutableState<Boolean>,
    private val manualSelectedUsers: MutableState<Set<Int>>,
    private val showManualSelectDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBroadcastMenu.value = false
        manualSelectedUsers.value = emptySet()
        showManualSelectDialog.value = true
    }
}
