/*
 * Sends a shift toggle for the logged-in user at one date and hour, then reloads the week's plan
 * and stats into the given Compose state holders.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun toggleVaktplanAndReload(
    date: String,
    hour: Int,
    scope: CoroutineScope,
    myRoles: String,
    isLoading: MutableState<Boolean>,
    currentWeek: String,
    vaktplan: MutableState<VaktplanResponse?>,
    myStats: MutableState<MyStatsResponse?>
) {
    try {
        RetrofitClient.instance.toggleVaktplan(loggedInUserId, date, hour)
        // Runs only when the toggle call returns without throwing, so a failed toggle skips the
        // reload.
        loadVaktplanData(
            scope,
            myRoles,
            isLoading,
            currentWeek,
            vaktplan,
            myStats
        )
    } catch (e: Exception) {
        // Cancellation must propagate; other failures are ignored.
        if (e is CancellationException) {
            throw e
        }
    }
}
