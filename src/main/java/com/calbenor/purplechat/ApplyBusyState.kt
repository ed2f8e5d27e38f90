/*
 * Asks the server to toggle the busy flag on the IO dispatcher. On any failure except
 * cancellation, it sets the flag to the opposite of newBusyState in the UI state, the preferences
 * and the Pusher status, then shows a toast.
 */
package com.calbenor.purplechat

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyBusyState(newBusyState: Boolean, context: Context, isBusy: MutableState<Boolean>) {
    try {
        val res = withContext(Dispatchers.IO) { toggleBusyRequest() }
        // A false success flag becomes an exception, so it takes the same rollback path as a
        // network error.
        if (!res.success) throw Exception("Server returnerte ikke success")
    } catch (e: Exception) {
        // TOTAL ROLLBACK VED SVIKT
        if (e !is CancellationException) {
            val rollback = !newBusyState
            isBusy.value = rollback
            context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE).edit().putBoolean("IS_BUSY", rollback).apply()
            PusherManager.triggerBusyStatus(loggedInUserId, rollback)

            val errorMsg = e.message ?: "Ukjent feil"
            withContext(Dispatchers.Main) { showErrorToast(context, errorMsg) }
        }
    }
}
