/*
 * Holds the changePassword reply: a success flag and an optional message.
 */
package com.calbenor.purplechat

data class PasswordChangeResponse(
    val success: Boolean,
    val message: String?
)
