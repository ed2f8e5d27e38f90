/*
 * Renders one lazy-list row for the date at index: picks that date's shifts out of the loaded week
 * plan, turns the date string into a Norwegian heading, and passes both, with the shared state and
 * scope, to VaktplanDayCard inside a full-width white card.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

// One day of the weekly shift plan: a white card headed by the formatted date, holding that day's shifts.
@Composable
fun LazyItemScope.VaktplanItemContent(
    index: Int,
    sortedDates: List<String>,
    vaktplanStatus: MutableState<VaktplanResponse?>,
    scope: CoroutineScope,
    myRoles: String,
    isLoading: MutableState<Boolean>,
    currentWeek: String,
    myStats: MutableState<MyStatsResponse?>
) {
    val dato = sortedDates[index]
    // Throws if vaktplanStatus is still null, so rows must only be composed after the week is
    // loaded; shifts match by exact string equality, and a date without shifts gives an empty
    // list.
    val shiftsForDate = vaktplanStatus.value!!.shifts.filter { it.vakt_dato == dato }

    val inputFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    // Gives the full weekday name, two-digit day and abbreviated month in Norwegian.
    val outputFormatter = SimpleDateFormat("EEEE dd.MMM", Locale("no", "NO"))

    // Falls back to the raw date string when it cannot be parsed
    val prettyDate = try {
        // parse may return null; the !! turns that into an exception caught below.
        val parsedDate = inputFormatter.parse(dato)!!
        // Uppercases only the first character of the heading.
        outputFormatter.format(parsedDate).replaceFirstChar { it.uppercase(Locale.ROOT) }
    } catch (e: Exception) {
        dato
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // Gets the same MutableState objects, so its writes reach this row's caller.
        VaktplanDayCard(
            prettyDate,
            shiftsForDate,
            scope,
            dato,
            myRoles,
            isLoading,
            currentWeek,
            vaktplanStatus,
            myStats
        )
    }
}
