package com.calbenor.purplechat

import android.content.Context
import java.util.concurrent.CancellationException

suspend fun sendFellesMessageAndMarkRead(textToSend: String, context: Context) {
    try {
        RetrofitClient.instance.sendPrivateMessage(
            0,
            loggedInUserId,
            textToSend
        )
        val serverMessages = RetrofitClient.instance.fetchFellesMessages()
        // Remember the newest message id as read
        val maxId = serverMessages.maxOfOrNull { it.id } ?: 0
        if (maxId > 0) {
            val sharedPrefs = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
            sharedPrefs.edit()
                .putInt("LAST_READ_FELLES_ID", maxId)
                .apply()
        }
    } catch (e: Exception) {
        // Rethrown so coroutine cancellation still propagates; every other failure of the send or
        // fetch is dropped and nothing is stored.
        if (e is CancellationException) throw e
    }
}
