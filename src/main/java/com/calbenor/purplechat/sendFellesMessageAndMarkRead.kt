package com.calbenor.purplechat

import android.content.Context
import androidx.core.content.ContextCompat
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
        // fetch stores nothing and is shown on the main thread (the caller runs this on IO).
        if (e is CancellationException) throw e
        ContextCompat.getMainExecutor(context).execute { showErrorToast(context, e.message ?: "Ukjent feil") }
    }
}
