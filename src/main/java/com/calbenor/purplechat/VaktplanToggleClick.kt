/*
 * Click handler that reads the stored roles and, for allowed users, launches the toggle-and-reload
 * in the supplied coroutine scope, passing the state holders straight through.
 */
package com.calbenor.purplechat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VaktplanToggleClick(
    private val scope: CoroutineScope,
    private val date: String,
    private val hour: Int,
    private val myRoles: String,
    private val isLoading: MutableState<Boolean>,
    private val currentWeek: String,
    private val vaktplan: MutableState<VaktplanResponse?>,
    private val myStats: MutableState<MyStatsResponse?>,
    private val context: Context
) : () -> Unit {
    override operator fun invoke() {
        val currentRoles = context.getSharedPreferences(
            "PurpleChatPrefs",
            Context.MODE_PRIVATE
        ).getString("ALL_ROLES", "") ?: ""
        // This is a substring match, so any stored role string containing either word passes. A
        // missing value becomes empty, and the click then does nothing.
        if (currentRoles.contains("gullteam") || currentRoles.contains("administrator")) {
            // invoke returns at once, and the launched coroutine does the network work.
            scope.launch {
                toggleVaktplanAndReload(
                    date,
                    hour,
                    scope,
                    myRoles,
                    isLoading,
                    currentWeek,
                    vaktplan,
                    myStats
                )
            }
        }
    }
}
