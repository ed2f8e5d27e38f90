/*
 * A contact from fetchContacts; the gullteam and busy flags default to false.
 */
package com.calbenor.purplechat

data class SentralbordProfile(
    val id: Int,
    val name: String,
    val isGullteam: Boolean = false,
    val is_busy: Boolean = false
)
