/*
 * Flips one contact's membership in the shared selection set according to the checked state it was
 * created with.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState

class ToggleContactSelection(
    private val isChecked: Boolean,
    private val contact: SentralbordProfile,
    private val manualSelectedUsers: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // When isChecked is true the id is removed, and when it is false the id is added; for
        // example, id 4 with false turns {1} into {1, 4}.
        manualSelectedUsers.value = if (isChecked)
            manualSelectedUsers.value - contact.id else
            manualSelectedUsers.value + contact.id
    }
}
