/*
 * Loads one week's duty plan and the user's stats in a coroutine, with isLoading true only while
 * the work runs.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the week's plan and the user's hours into the states; a failed load keeps what they held.
fun loadVaktplanData(
    scope: CoroutineScope,
    myRoles: String,
    isLoading: MutableState<Boolean>,
    currentWeek: String,
    vaktplan: MutableState<VaktplanResponse?>,
    myStats: MutableState<MyStatsResponse?>
) {
    scope.launch {
        isLoading.value = true
        try {
            // The plan is written before the stats load, so a stats failure leaves the new plan in
            // place and the old stats in theirs.
            vaktplan.value = loadVaktplanWeek(currentWeek)
            myStats.value = loadMyStats(currentWeek)
        } catch (e: Exception) {
            // Cancellation is rethrown so that cancelling the scope still stops the coroutine.
            if (e is CancellationException) throw e
        } finally {
            isLoading.value = false
        }
    }
}
