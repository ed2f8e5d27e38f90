package com.calbenor.purplechat

import java.util.concurrent.CancellationException

/**
 * Makes the same call as sendPrivateMessageToChat. A failed send still returns normally, so
 * callers cannot tell it failed.
 */
suspend fun sendTypedPrivateMessage(chatWithId: Int, textToSend: String) {
    try {
        RetrofitClient.getInstance().sendPrivateMessage(
            chatWithId,
            getLoggedInUserId(),
            textToSend
        )
    } catch (e: Exception) {
        // Failures are ignored; only cancellation is passed on
        if (e is CancellationException) throw e
    }
}
