/*
 * Reply to a busy toggle, carrying only a success flag.
 */
package com.calbenor.purplechat

data class ToggleBusyResponse(
    val success: Boolean
)
