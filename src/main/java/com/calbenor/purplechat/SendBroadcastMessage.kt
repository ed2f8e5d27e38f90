package com.calbenor.purplechat

suspend fun sendBroadcastMessage(targetId: Int, finalMsg: String) {
    // Sent as the logged-in user; failures are swallowed, so callers get no error.
    try {
        RetrofitClient.instance.sendPrivateMessage(
            receiverId = targetId,
            senderId = com.calbenor.purplechat.getLoggedInUserId(),
            message = finalMsg 
        )
    } catch (e: Exception) {
        // Send failures are ignored
    }
}
