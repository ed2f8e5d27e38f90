package com.calbenor.purplechat

import java.util.concurrent.CancellationException

// Send helper
suspend fun sendPrivateMessageToChat(chatWithId: Int, txt: String) {
    // Sends txt as the logged-in user to chatWithId. The caller gets no signal of success or
    // failure.
    try {
        RetrofitClient.getInstance().sendPrivateMessage(
            chatWithId,
            getLoggedInUserId(),
            txt
        )
    } catch (e: Exception) {
        // Failures are ignored; only cancellation is passed on
        if (e is CancellationException) throw e
    }
}
