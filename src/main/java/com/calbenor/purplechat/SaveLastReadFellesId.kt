/*
 * Fetches the group messages and stores the highest message id under LAST_READ_FELLES_ID in
 * app-private preferences.
 */
package com.calbenor.purplechat

import android.content.Context
import java.util.concurrent.CancellationException

suspend fun saveLastReadFellesId(context: Context) {
    try {
        val responses = RetrofitClient.instance.fetchFellesMessages()
        // An empty list gives 0, so nothing is written and any stored value stays; ids 3, 7, 5
        // store 7.
        val maxId = responses.maxOfOrNull { it.id } ?: 0
        if (maxId > 0) {
            context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("LAST_READ_FELLES_ID", maxId)
                .apply()
        }
    } catch (e: Exception) {
        // Fetch failures are ignored; cancellation is passed on
        if (e is CancellationException) throw e
    }
}
