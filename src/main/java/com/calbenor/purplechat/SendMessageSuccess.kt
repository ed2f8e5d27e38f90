/*
 * Reply to a message send, carrying only a success flag.
 */
package com.calbenor.purplechat

data class SendMessageSuccess(
    val success: Boolean
)
