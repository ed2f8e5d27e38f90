/*
 * Sends a private message from the logged-in user to chatWithId. Errors are dropped silently, but
 * cancellation is rethrown.
 */
package com.calbenor.purplechat

import java.util.concurrent.CancellationException

private suspend fun sendChatMessage(chatWithId: Int, txt: String) {
    try {
        RetrofitClient.instance.sendPrivateMessage(chatWithId, loggedInUserId, txt)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
    }
}
