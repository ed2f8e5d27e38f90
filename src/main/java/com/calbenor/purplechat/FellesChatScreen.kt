/*
 * Shows the shared chat room: a header with how many users are in the room, the message list, and
 * an input row for text and images. On entry it loads the history off the main thread and merges
 * it with the live messages PusherManager already holds. It then marks the shared chat read and
 * copies PusherManager.fellesMessages into the local list as that flow grows. Own sends are shown
 * locally at once, pushed over Pusher, and sent to the server on Dispatchers.IO. Every growth of
 * the list scrolls to the newest item.
 */
package com.calbenor.purplechat

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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

@Composable
fun FellesChatScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // What is shown: the history and live messages of others from PusherManager, and own sends,
    // in the order they came.
    val messages = remember { mutableStateListOf<MockMessage>() }
    // Only the size of the online set is used, and collectAsState recomposes the header whenever
    // the set changes.
    val inRoom = PusherManager.fellesOnlineUserIds.collectAsState().value.size
    var text by remember { mutableStateOf("") }
    // Kept as a MutableState object so the upload coroutine can be handed the state itself. While
    // it is true the spinner takes the place of the image button, so no second pick can start.
    val isUploadingImg = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // GetContent gives null when the picker is closed without a choice; then nothing happens and
    // the flag stays false.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            isUploadingImg.value = true
            scope.launch { uploadFellesImage(messages, context, uri, isUploadingImg) }
        }
    }

    // Keyed on Unit, so the load, the read marks and the collection run once each time the screen
    // is entered, and are cancelled when it leaves.
    LaunchedEffect(Unit) {
        // Live messages that come while the history loads stay, after it.
        val liveBefore = PusherManager.fellesMessages.value.size
        // Example: 2 live messages are held before the load and 1 arrives during it. The list
        // becomes the history followed by that 1, and the 2 held before are replaced by the
        // history. A failed load gives null and leaves the list untouched.
        loadOnIo { loadFellesMessages() }?.let { PusherManager.setInitialFellesMessages(mapToMockMessages(it) + PusherManager.fellesMessages.value.drop(liveBefore)) }
        // The read marks are written only after the load attempt, whether it succeeded or not.
        saveLastReadFellesId(context)
        removeUnreadId(context, 0)
        // Only the elements beyond those already taken are added, so each shows once.
        var taken = 0
        // collect never returns, so the effect stays suspended here for as long as the screen is
        // shown.
        PusherManager.fellesMessages.collect { list ->
            messages.addAll(list.drop(taken))
            taken = list.size
        }
    }
    // Restarts on every size change and jumps, without animation, to the last index, size minus 1.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1)
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(Color.White).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Tilbake", color = Color(0xFF8A2BE2)) }
            Column {
                Text("Felleschat", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Text("$inRoom i rommet", color = Color(0xFFF57C00), fontSize = 12.sp)
            }
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each row's content comes from FellesChatItem built over the list and invoked with
            // the item scope and the index.
            items(count = messages.size) { index -> FellesChatItem(messages)(this, index) }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isUploadingImg.value) {
                CircularProgressIndicator(Modifier.size(20.dp), color = Color(0xFF8A2BE2), strokeWidth = 2.dp)
            } else {
                TextButton(onClick = { pickImage.launch("image/*") }) { Text("Bilde", color = Color(0xFF8A2BE2)) }
            }
            OutlinedTextField(
                value = text, onValueChange = { text = it }, modifier = Modifier.weight(1f),
                placeholder = { Text("Skriv en melding") }
            )
            TextButton(onClick = {
                if (text.isNotBlank()) {
                    // The text is copied before the field is cleared, since the state var reads
                    // empty afterwards.
                    val msg = text
                    text = ""
                    // One timestamp serves both the local row, shown as its HH:mm part, and the
                    // Pusher event.
                    val time = nowTimestamp()
                    // Own messages go straight into the local list rather than through
                    // PusherManager.fellesMessages, so they show before any network call finishes.
                    messages.add(MockMessage("Meg", msg, time.formatMessageTime(), true))
                    PusherManager.triggerFellesMessage(msg, loggedInUserName, time)
                    scope.launch(Dispatchers.IO) { sendFellesMessageAndMarkRead(msg, context) }
                }
            }) { Text("Send", color = Color(0xFF8A2BE2)) }
        }
    }
}
