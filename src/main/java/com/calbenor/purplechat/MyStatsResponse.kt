/*
 * Holds the fetchMyStats reply: a success flag and integer week and month values.
 */
package com.calbenor.purplechat

data class MyStatsResponse(
    val success: Boolean,
    val week: Int,
    val month: Int
)
