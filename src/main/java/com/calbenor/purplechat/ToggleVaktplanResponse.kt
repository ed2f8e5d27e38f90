/*
 * Reply to a duty-plan toggle, carrying only a success flag.
 */
package com.calbenor.purplechat

data class ToggleVaktplanResponse(
    val success: Boolean
)
