/*
 * Draws one dashboard card from a single PurpleStatResponse. The top row puts the name and role at
 * opposite edges, then a small gap, then a row with the weekly and monthly hour totals. The invoke
 * operator is a ColumnScope extension, so it can only be called where a ColumnScope receiver is in
 * scope. The body uses nothing from that scope and lays out its own padded Column. Every value is
 * read from the response passed to the constructor, and nothing is stored or changed.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SentralbordDashboardItemContent(private val response: PurpleStatResponse) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // A null name shows the fallback "Ukjent", so the left slot is never empty.
                Text(
                    text = response.name ?: "Ukjent",
                    color = Color.Black,
                    fontWeight = FontWeight.Bold
                )
                // A null role becomes an empty string, so the row still lays out and the role
                // takes the gray branch.
                val rolle = response.rolle ?: ""
                // The match is partial and case-sensitive: "Gullteam leder" turns orange, while
                // "gullteam" stays gray.
                val rolleColor = if (rolle.contains("Gullteam")) Color(0xFFF57C00) else Color.Gray
                Text(
                    text = rolle,
                    color = rolleColor,
                    fontSize = 12.sp
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Uke: ${response.week} t",
                    color = Color(0xFFF57C00),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Måned: ${response.month} t",
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
