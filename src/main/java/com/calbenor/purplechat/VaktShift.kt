/*
 * One booked hour: a date, the hour, and a display name that may be null.
 */
package com.calbenor.purplechat

data class VaktShift(
    val vakt_dato: String,
    val vakt_time: Int,
    val display_name: String?
)
