package com.calbenor.purplechat

import java.util.concurrent.CancellationException

suspend fun sendBroadcastMessage(targetId: Int, finalMsg: String): Boolean {
    // Sent as the logged-in user; false when the send failed, cancellation is passed on.
    try {
        RetrofitClient.instance.sendPrivateMessage(
            receiverId = targetId,
            senderId = loggedInUserId,
            message = finalMsg 
        )
        return true
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        return false
    }
}
