/*
 * Holds one message for display: sender, text, time and an isMe flag.
 */
package com.calbenor.purplechat

data class MockMessage(
    val sender: String,
    val text: String,
    val time: String,
    val isMe: Boolean
)
