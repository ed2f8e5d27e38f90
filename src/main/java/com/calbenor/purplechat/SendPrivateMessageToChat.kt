package com.calbenor.purplechat

import java.util.concurrent.CancellationException

// Send helper
suspend fun sendPrivateMessageToChat(chatWithId: Int, txt: String): Boolean {
    // Sends txt as the logged-in user to chatWithId; false when the send failed.
    try {
        RetrofitClient.instance.sendPrivateMessage(
            chatWithId,
            loggedInUserId,
            txt
        )
        return true
    } catch (e: Exception) {
        // Cancellation is passed on
        if (e is CancellationException) throw e
        return false
    }
}
