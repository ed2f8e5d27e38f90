/*
 * Provides the shared helpers nowTimestamp and loadOnIo, the contact list and the one-to-one chat
 * view. ContactList takes online ids from PusherManager and unread ids from preferences, reading
 * the unread ids again on clicks and on every incoming private message. PrivateChat keeps a
 * message list per profile id. A history load puts the history in front, messages from that
 * profile arriving through PusherManager.incomingPrivateMessage are appended and clear its unread
 * mark, and own sends are appended at once. Each send is pushed over Pusher first and then sent to
 * the server on Dispatchers.IO, with an error toast if the server send fails.
 */
package com.calbenor.purplechat

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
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
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The time Pusher carries ("yyyy-MM-dd HH:mm:ss"); receivers cut "HH:mm" out of it.
fun nowTimestamp(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

// Runs a load on Dispatchers.IO; a failure gives null, cancellation is passed on.
suspend fun <T> loadOnIo(load: suspend () -> T): T? = try {
    withContext(Dispatchers.IO) { load() }
} catch (e: Exception) {
    // Cancellation is rethrown so that a caller leaving the composition still stops the load.
    if (e is CancellationException) throw e
    // Null makes the callers' ?.let skip, so their state keeps whatever it held before.
    null
}

// The contacts as white cards: online dot, name (orange with ★ for gullteam), busy label and unread mark.
@Composable
fun ContactList(contacts: List<SentralbordProfile>, onClick: (SentralbordProfile) -> Unit) {
    val context = LocalContext.current
    // A set of user ids; a contact's dot is green only when its id is in this set.
    val online by PusherManager.onlineUserIds.collectAsState()
    // Read when the list shows, after a click and when a private message comes in.
    var unread by remember { mutableStateOf(readUnreadIds(context)) }
    // Every incoming private message triggers a new read, whoever sent it; the collection lasts as
    // long as the list is shown.
    LaunchedEffect(Unit) { PusherManager.incomingPrivateMessage.collect { unread = readUnreadIds(context) } }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(contacts.size) { i ->
            val p = contacts[i]
            // onClick runs before the unread set is read again, so an alert cleared inside onClick
            // is already gone from the set that is shown.
            Card(
                modifier = Modifier.fillMaxWidth().clickable { onClick(p); unread = readUnreadIds(context) },
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).background(if (p.id in online) Color(0xFF4CAF50) else Color.LightGray, CircleShape))
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = if (p.isGullteam) "${p.name} ⭐" else p.name,
                        color = if (p.isGullteam) Color(0xFFF57C00) else Color.Black,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    if (p.is_busy) Text("Opptatt", color = Color.Red, fontSize = 12.sp)
                    // Unread ids are stored as strings, so the contact id is turned into one
                    // before the lookup.
                    if (p.id.toString() in unread) Text("  ● Ny", color = Color(0xFF8A2BE2), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// A private chat with profile: history, live messages, text and images. The switchboard writes as "Kontoret".
@Composable
fun PrivateChat(profile: SentralbordProfile, isSentralbord: Boolean, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on profile.id, so opening another contact starts with an empty list.
    val messages = remember(profile.id) { mutableStateListOf<MockMessage>() }
    var text by remember { mutableStateOf("") }
    val isUploadingImg = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            isUploadingImg.value = true
            scope.launch { uploadChatImage(messages, profile.id, isSentralbord, context, uri, isUploadingImg) }
        }
    }

    LaunchedEffect(profile.id) {
        // The history is inserted at index 0, so live messages that arrived before the load
        // finished stay after it. For example, 1 live message and a history of 5 give indices 0 to
        // 4 for the history and 5 for the live one.
        loadOnIo { RetrofitClient.instance.fetchPrivateMessages(profile.id, loggedInUserId) }
            ?.let { messages.addAll(0, mapChatMessages(it, profile.name)) }
    }
    LaunchedEffect(profile.id) {
        // Only messages whose sender is this profile are added; their unread mark is cleared at
        // once, since the chat is open.
        PusherManager.incomingPrivateMessage.collect { (senderId, msg) ->
            if (senderId == profile.id) {
                messages.add(msg)
                removeUnreadId(context, profile.id)
            }
        }
    }
    // Restarts on every size change and animates to the last index, size minus 1.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { Text("✕ Lukk", color = Color(0xFF8A2BE2)) }
            Text(profile.name, color = if (profile.isGullteam) Color(0xFFF57C00) else Color.Black, fontWeight = FontWeight.Bold)
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(count = messages.size, contentType = VeilederItemContentType(VeilederNullKey, messages)) { index ->
                ChatMessageItems(messages)(this, index)
            }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isUploadingImg.value) {
                CircularProgressIndicator(Modifier.padding(8.dp).size(24.dp), color = Color(0xFF8A2BE2), strokeWidth = 2.dp)
            } else {
                TextButton(onClick = { picker.launch("image/*") }) { Text("📷", fontSize = 20.sp) }
            }
            TextField(value = text, onValueChange = { text = it }, modifier = Modifier.weight(1f), placeholder = { Text("Skriv en melding...") })
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    val txt = text
                    if (txt.isNotBlank()) {
                        val time = nowTimestamp()
                        messages.add(MockMessage("Meg", txt, time.formatMessageTime(), true))
                        // The switchboard's messages carry "Kontoret" as the sender name; other
                        // users send under their own name.
                        PusherManager.triggerPrivateMessage(profile.id, txt, loggedInUserId, if (isSentralbord) "Kontoret" else loggedInUserName, time)
                        text = ""
                        scope.launch(Dispatchers.IO) {
                            // The switchboard and other users send through different server calls;
                            // each returns whether the message was sent.
                            val sent = if (isSentralbord) sendPrivateMessageToChat(profile.id, txt) else sendTypedPrivateMessage(profile.id, txt)
                            // The coroutine runs on Dispatchers.IO, so the toast is posted to the
                            // main thread. The local row stays in the list even when the send
                            // fails.
                            if (!sent) ContextCompat.getMainExecutor(context).execute { showErrorToast(context, "Meldingen ble ikke sendt") }
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A2BE2))
            ) { Text("Send") }
        }
    }
}
