/*
 * Adds or removes one contact's id in the shared selection set as that contact's checkbox changes.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class ContactCheckedChange(
    private val contact: SentralbordProfile,
    private val manualSelectedUsers: MutableState<Set<Int>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val set = manualSelectedUsers.value
        val id = contact.id
        // Assigning a new set changes the state, and adding an id already present leaves the set
        // as it was.
        manualSelectedUsers.value =
            if (checked) set + id else set - id
    }
}
