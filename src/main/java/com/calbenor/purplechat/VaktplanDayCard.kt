/*
 * Draws one day of the duty plan inside a card: the date heading, then one row per shown hour. For
 * each hour it filters the day's shifts by vakt_time, picks a background colour from the peak flag
 * and the head count, and lists the names. Every row is clickable and hands its date and hour,
 * together with the loading, plan and stats states, to VaktplanToggleClick. Peak hours always get
 * a row; other hours appear only when at least one shift falls in them.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Card content for one day of the duty plan: one row per hour from 9:00 to 23:00.
 * Peak ("gull") hours are always shown and starred; other hours only when someone has a shift.
 */
@Composable
fun ColumnScope.VaktplanDayCard(
    niceDate: String,
    shiftsForDate: List<VaktShift>,
    scope: CoroutineScope,
    date: String,
    myRoles: String,
    isLoading: MutableState<Boolean>,
    currentWeek: String,
    vaktplan: MutableState<VaktplanResponse?>,
    myStats: MutableState<MyStatsResponse?>
) { Column(modifier = Modifier.padding(8.dp)) {
    
    Text(
        text = niceDate,
        color = Color.Black,
        fontWeight = FontWeight.Bold,
        fontSize = 15.sp,
        modifier = Modifier.padding(bottom = 8.dp, start = 4.dp)
    )
    
    // Hours 9 to 23 inclusive, so at most 15 rows per day.
    for (hour in 9..23) {
        // Peak hours are 10 to 13 and 19 to 21, both inclusive.
        val isGull = hour in 10..13 || hour in 19..21
        // The whole day's list is scanned once per hour, so the 15 hours scan it 15 times.
        val shiftsForHour = shiftsForDate.filter { it.vakt_time == hour }
        val count = shiftsForHour.size
        
        // Example: peak hour 11 with 4 shifts gets the middle shade, 0xFFFFF3E0. Hour 15 with 2
        // shifts gets light grey. Hour 15 with none gets no row at all.
        val bgColor = when {
            // Peak-hour colour by head count: 6 or more, then 3 to 5, then 0 to 2.
            isGull -> if (count >= 6) Color(0xFFFFFDE7) else if (count >= 3) Color(0xFFFFF3E0) else Color(0xFFFFEBEE)
            count > 0 -> Color(0xFFF5F5F5)
            else -> Color.Transparent
        }
        
        // Peak hours always get a row; other hours are skipped when nobody has a shift.
        if (isGull || count > 0) {
            // Read here because composition locals can't be read inside the non-composable click
            // lambda.
            val context = LocalContext.current
            // The padding comes before clickable in the chain, so the touch area is the padded
            // content inside the coloured background.
            Row(
                modifier = Modifier.fillMaxWidth().background(bgColor, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 8.dp).clickable(
                    onClick = VaktplanToggleClick(scope, date, hour, myRoles, isLoading, currentWeek, vaktplan, myStats, context)
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 45dp width keeps the names lined up across rows, whether or not a star
                // follows.
                Text("${hour}:00", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.width(45.dp))
                
                if (isGull) {
                    Text("★", fontSize = 10.sp, color = Color(0xFFF57C00), modifier = Modifier.padding(end = 6.dp))
                }
                
                // An empty name list means the hour is free, so the join hint is shown instead.
                val names = shiftsForHour.joinToString(", ", transform = VaktShiftNames)
                // The name text takes the remaining width through weight(1f), so long name lists
                // wrap inside the row.
                Text(
                    text = if (names.isEmpty()) "Ledig - Trykk for å ta vakt" else names,
                    color = if (names.isEmpty()) Color.Gray else Color.DarkGray,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f)
                )
            }
            // A 2dp gap follows each shown row, so coloured rows don't touch.
            Spacer(modifier = Modifier.height(2.dp))
        }
    }
}
}
