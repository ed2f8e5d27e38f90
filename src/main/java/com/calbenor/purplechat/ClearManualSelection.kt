/*
 * Closes the manual selection dialog and drops every chosen contact id, so the next opening starts
 * with an empty set.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class ClearManualSelection(
    private val showManualSelectDialog: MutableState<Boolean>,
    private val manualSelectedUsers: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showManualSelectDialog.value = false
        manualSelectedUsers.value = emptySet()
    }
}
