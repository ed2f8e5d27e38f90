package com.calbenor.purplechat

import java.util.concurrent.CancellationException

/**
 * Makes the same call as sendPrivateMessageToChat; false when the send failed.
 */
suspend fun sendTypedPrivateMessage(chatWithId: Int, textToSend: String): Boolean {
    try {
        RetrofitClient.instance.sendPrivateMessage(
            chatWithId,
            loggedInUserId,
            textToSend
        )
        return true
    } catch (e: Exception) {
        // Cancellation is passed on
        if (e is CancellationException) throw e
        return false
    }
}
