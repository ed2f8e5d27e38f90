/*
 * Shows the adviser's two-tab screen: a chat with the switchboard contacts and a weekly duty
 * roster. The outer screen holds only the chosen tab and swaps in one of two private tabs. The
 * chat tab loads the contacts once and shows either the list or one open chat, depending on a
 * shared selection state. The roster tab keys its load on the week's Monday, so the week buttons
 * trigger a fresh fetch, and it hands its state holders to each day row.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.IsoFields

// The adviser's screen: the chat with the switchboard and the duty roster.
@Composable
fun VeilederChatScreen(onBack: () -> Unit) {
    // The tab survives recomposition but not leaving the screen; it starts on the chat each time
    // the screen is entered.
    var tab by remember { mutableStateOf(ChatTab.CHAT) }
    Column(Modifier.fillMaxSize().background(Color(0xFFF1F0EE))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Tilbake", color = Color(0xFF8A2BE2)) }
            Text("Sentralbordet", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        // The selected index is the enum's ordinal, so the tabs line up only while ChatTab.entries
        // stays in the same order as the tabs drawn below.
        TabRow(selectedTabIndex = tab.ordinal, containerColor = Color.White, contentColor = Color(0xFF8A2BE2)) {
            ChatTab.entries.forEach { t ->
                Tab(selected = tab == t, onClick = { tab = t }, text = { Text(if (t == ChatTab.CHAT) "Chat" else "Vaktplan") })
            }
        }
        // Only the chosen tab is composed, so switching tabs drops the other tab's remembered
        // state and its effects start over on return.
        when (tab) {
            ChatTab.CHAT -> VeilederChatTab()
            ChatTab.VAKTPLAN -> VaktplanTab()
        }
    }
}

/**
 * The chat tab: a null selection shows the contact list, and a set one shows that contact's
 * private chat.
 */
@Composable
private fun VeilederChatTab() {
    val context = LocalContext.current
    val selectedProfile = remember { mutableStateOf<SentralbordProfile?>(null) }
    var contacts by remember { mutableStateOf(emptyList<SentralbordProfile>()) }
    // Keyed on Unit, the load runs once each time this tab enters composition; a null result from
    // loadOnIo leaves the current list in place.
    LaunchedEffect(Unit) { loadOnIo { loadSentralbordContacts() }?.let { contacts = it } }

    val profile = selectedProfile.value
    // The chat's close callback clears the selection, which brings the contact list back on the
    // next recomposition.
    if (profile != null) {
        PrivateChat(profile, isSentralbord = false) { selectedProfile.value = null }
    } else {
        // A new VeilederProfileClick is built for each tapped contact and invoked at once, with
        // the same selection state this tab reads above.
        ContactList(contacts) { VeilederProfileClick(context, it, selectedProfile)() }
    }
}

/**
 * The roster tab: one week at a time, with the user's hours, a loading bar and one row per day.
 */
@Composable
private fun VaktplanTab() {
    val scope = rememberCoroutineScope()
    // with(DayOfWeek.MONDAY) moves within the ISO week, which starts on Monday, so on a Sunday it
    // goes back six days, never forward.
    var monday by remember { mutableStateOf(LocalDate.now().with(DayOfWeek.MONDAY)) }
    // LocalDate.toString gives yyyy-MM-dd, the same form as the roster's days.
    val week = monday.toString()
    val vaktplan = remember { mutableStateOf<VaktplanResponse?>(null) }
    val myStats = remember { mutableStateOf<MyStatsResponse?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // Keyed on week, so each change of Monday cancels the running effect and loads the new week
    // into vaktplan and myStats.
    LaunchedEffect(week) { loadVaktplanData(scope, loggedInAllRoles, isLoading, week, vaktplan, myStats) }

    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { monday = monday.minusWeeks(1) }) { Text("Forrige uke", color = Color(0xFF8A2BE2)) }
            // The ISO week-of-week-based-year number of the shown Monday.
            Text("Uke ${monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)}", color = Color.Black, fontWeight = FontWeight.Bold)
            TextButton(onClick = { monday = monday.plusWeeks(1) }) { Text("Neste uke", color = Color(0xFF8A2BE2)) }
        }
        myStats.value?.let {
            Text("Mine timer: uke ${it.week} t, måned ${it.month} t", color = Color(0xFFF57C00), fontWeight = FontWeight.Bold)
        }
        if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Color(0xFF8A2BE2))
        // Days in yyyy-MM-dd sort as text in calendar order, so the server's order does not
        // matter.
        vaktplan.value?.let { plan ->
            val sortedDates = plan.days.sorted()
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each day row gets the same state holders and week key as the load above, so it
                // works on the week being shown.
                items(sortedDates.size, contentType = VaktplanItemContentType(VaktplanNullKey, sortedDates)) { index ->
                    VaktplanItemContent(index, sortedDates, vaktplan, scope, loggedInAllRoles, isLoading, week, myStats)
                }
            }
        }
    }
}
