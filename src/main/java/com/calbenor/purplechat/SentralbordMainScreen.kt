/*
 * Shows the switchboard screen with a chats tab and a statistics tab. The adviser contacts are
 * loaded once and shared by the chat list and the broadcast card. The chats tab shows either one
 * open PrivateChat or the broadcast card above the contact list. A broadcast makes one server call
 * and one Pusher trigger per chosen id, counting the failed sends. The statistics tab loads every
 * adviser's hours and shows one card per adviser.
 */
package com.calbenor.purplechat

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The switchboard's screen: private chats and broadcasts to the advisers, and the team's hours.
@Composable
fun SentralbordMainScreen(onBack: () -> Unit) {
    // 0 is the "Chatter" tab and 1 the "Statistikk" tab, in the order of the titles below.
    var tab by remember { mutableIntStateOf(0) }
    var allContacts by remember { mutableStateOf(emptyList<SentralbordProfile>()) }
    // A failed load leaves the list empty, so both the broadcast choices and the contact list are
    // empty too.
    LaunchedEffect(Unit) { loadOnIo { RetrofitClient.instance.fetchContacts("veileder") }?.let { allContacts = it } }

    Column(Modifier.fillMaxSize().background(Color(0xFFF1F0EE))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Tilbake", color = Color(0xFF8A2BE2)) }
            Text("Sentralbord", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        TabRow(selectedTabIndex = tab, containerColor = Color.White, contentColor = Color(0xFF8A2BE2)) {
            listOf("Chatter", "Statistikk").forEachIndexed { i, title ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) })
            }
        }
        // Only the chosen tab is composed, so leaving a tab drops its remembered state. An open
        // chat closes, and the statistics load again on return.
        if (tab == 0) SentralbordChats(allContacts) else SentralbordStats()
    }
}

@Composable
private fun SentralbordChats(allContacts: List<SentralbordProfile>) {
    val context = LocalContext.current
    var selected by remember { mutableStateOf<SentralbordProfile?>(null) }
    // Copied to a local val so the null check can smart-cast it; a delegated var cannot be
    // smart-cast.
    val profile = selected
    if (profile != null) {
        // Closing the chat sets the selection back to null, which brings back the broadcast card
        // and the list.
        PrivateChat(profile, isSentralbord = true) { selected = null }
    } else {
        Column {
            BroadcastCard(allContacts)
            ContactList(allContacts) {
                // The contact's alert is cleared before the chat opens.
                PusherManager.clearAlert(context, it.id)
                selected = it
            }
        }
    }
}

// One message to many advisers: all, the gullteam, or the ones picked in the dialog.
@Composable
private fun BroadcastCard(allContacts: List<SentralbordProfile>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf("") }
    val showBroadcastMenu = remember { mutableStateOf(false) }
    val showManualSelectDialog = remember { mutableStateOf(false) }
    val manualSelectedUsers = remember { mutableStateOf(emptySet<Int>()) }
    // A blank message sends nothing. Otherwise the field is cleared at once, and all recipients
    // get the same text and timestamp.
    val sendBroadcast: (String, List<Int>) -> Unit = { label, ids ->
        val text = message
        if (text.isNotBlank()) {
            val time = nowTimestamp()
            message = ""
            scope.launch {
                // The sends run one after another. A failed server send is counted, but the Pusher
                // trigger still fires for that id. For example, 5 ids with 2 failures give the
                // toast "2 av 5 ble ikke sendt".
                var failed = 0
                for (id in ids) {
                    // Only the network call moves to Dispatchers.IO; the loop and the toasts stay
                    // on the scope's main thread.
                    if (!withContext(Dispatchers.IO) { sendBroadcastMessage(id, text) }) failed++
                    PusherManager.triggerPrivateMessage(id, text, loggedInUserId, "Kontoret", time)
                }
                // With an empty id list the loop does nothing, failed stays 0, and the success
                // toast is shown.
                if (failed > 0) showErrorToast(context, "$failed av ${ids.size} ble ikke sendt")
                else Toast.makeText(context, "Sendt til $label", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Card(Modifier.fillMaxWidth().padding(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Fellesmelding", color = Color(0xFF8A2BE2), fontWeight = FontWeight.Bold)
            TextField(value = message, onValueChange = { message = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text("Skriv en melding...") })
            Box {
                Button(
                    onClick = { showBroadcastMenu.value = true },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A2BE2))
                ) { Text("Send til…") }
                DropdownMenu(expanded = showBroadcastMenu.value, onDismissRequest = { showBroadcastMenu.value = false }) {
                    // Each menu item gets an action object built from the send callback, the
                    // contacts and the menu state it needs.
                    DropdownMenuItem(text = { Text("Alle veiledere") }, onClick = SelectAllVeiledereAction(sendBroadcast, allContacts, showBroadcastMenu))
                    DropdownMenuItem(text = { Text("Gullteam", color = Color(0xFFF57C00)) }, onClick = SelectGullteamAction(sendBroadcast, allContacts, showBroadcastMenu))
                    DropdownMenuItem(
                        text = { Text("Velg personer") },
                        onClick = OpenManualSelectAction(showBroadcastMenu, manualSelectedUsers, showManualSelectDialog)
                    )
                }
            }
        }
    }

    // The dialog is composed only while this flag is true; both dismiss paths go through
    // ClearManualSelection.
    if (showManualSelectDialog.value) {
        AlertDialog(
            onDismissRequest = ClearManualSelection(showManualSelectDialog, manualSelectedUsers),
            title = { Text("Velg personer") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Checked state is read from the selected-id set on each recomposition, so the
                    // row click and the checkbox show the same value.
                    allContacts.forEach { contact ->
                        val isChecked = contact.id in manualSelectedUsers.value
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = ToggleContactSelection(isChecked, contact, manualSelectedUsers)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(checked = isChecked, onCheckedChange = ContactCheckedChange(contact, manualSelectedUsers))
                            Text(contact.name, color = if (contact.isGullteam) Color(0xFFF57C00) else Color.Black)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = SendSelectedContacts(allContacts, sendBroadcast, manualSelectedUsers, showManualSelectDialog)) {
                    Text("Send", color = Color(0xFF8A2BE2))
                }
            },
            dismissButton = {
                TextButton(onClick = ClearManualSelection(showManualSelectDialog, manualSelectedUsers)) { Text("Avbryt", color = Color.Gray) }
            }
        )
    }
}

// Every adviser's hours this week and month, one white card each.
@Composable
private fun SentralbordStats() {
    var stats by remember { mutableStateOf(emptyList<PurpleStatResponse>()) }
    // A failed load keeps the empty list, so no cards are shown.
    LaunchedEffect(Unit) { loadOnIo { fetchAdminDashboardStats() }?.let { stats = it } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(count = stats.size, contentType = SentralbordDashboardItemContentType(VeilederNullKey, stats)) { index ->
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                with(SentralbordDashboardItemContent(stats[index])) { invoke() }
            }
        }
    }
}
