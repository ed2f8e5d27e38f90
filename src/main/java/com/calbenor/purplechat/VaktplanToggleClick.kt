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
    private val rowIsLoading: MutableState<Boolean>,
    private val rowCurrentWeek: String,
    private val rowVaktplan: MutableState<VaktplanResponse?>,
    private val rowMyStats: MutableState<MyStatsResponse?>,
    private val rowContext: Context
) : Function0<Unit> {
    override operator fun invoke() {
        val currentRoles = rowContext.getSharedPreferences(
            "PurpleChatPrefs",
            Context.MODE_PRIVATE
        ).getString("ALL_ROLES", "") ?: ""
        // Roles are read fresh from preferences on each click, not from myRoles. A missing value
        // becomes empty and allows nothing. Matching is by substring, so any stored text
        // containing either word passes.
        if (currentRoles.contains("gullteam") || currentRoles.contains("administrator")) {
            // Clicks without either role do nothing.
            scope.launch {
                toggleVaktplanAndReload(
                    date,
                    hour,
                    scope,
                    myRoles,
                    rowIsLoading,
                    rowCurrentWeek,
                    rowVaktplan,
                    rowMyStats
                )
            }
        }
    }
}
