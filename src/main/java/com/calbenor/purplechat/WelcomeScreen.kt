/*
 * Builds the start screen after login: a greeting, a busy switch, buttons to the chats each role
 * may open, a password change and logout. Busy state lives in three places at once: Compose state,
 * the IS_BUSY preference and a Pusher broadcast, with a server call launched last. The unread mark
 * for the shared chat is read from the UNREAD_IDS preference through a change listener that lives
 * only while the screen is shown. The password dialog keeps its own field state, so it starts
 * empty each time it opens.
 */
package com.calbenor.purplechat

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * onNavigate receives the chosen screen; onLogout runs after the saved login keys are removed.
 */
@Composable
fun WelcomeScreen(onNavigate: (AppScreen) -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The same preference file the rest of the app and the tests read, so keys written here are
    // seen across the app.
    val prefs = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
    // Read from the preference once, when first composed; later changes come only from the switch.
    val isBusy = remember { mutableStateOf(prefs.getBoolean("IS_BUSY", false)) }
    var fellesUnread by remember { mutableStateOf(false) }
    var showPasswordDialog by remember { mutableStateOf(false) }
    val purple = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A2BE2))

    // Id 0 in UNREAD_IDS is the shared chat; the listener keeps the mark current while this
    // screen shows, as MainActivity adds and removes it.
    DisposableEffect(prefs) {
        // The listener ignores which key changed and re-reads the whole unread set, so any
        // preference write refreshes the mark.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> fellesUnread = "0" in readUnreadIds(context) }
        // Called once by hand so the badge is right at first display, before any preference
        // changes.
        listener.onSharedPreferenceChanged(prefs, "UNREAD_IDS")
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Leaving the screen drops the listener, so the badge state is not written after the
        // screen is gone.
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Hei, $loggedInUserName", color = Color(0xFF8A2BE2), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Opptatt", modifier = Modifier.weight(1f), color = if (isBusy.value) Color(0xFFF57C00) else Color.Black)
                // Local state, the preference and the Pusher broadcast change at once; only the
                // server call is launched and waited on.
                Switch(
                    checked = isBusy.value,
                    onCheckedChange = { newBusy ->
                        isBusy.value = newBusy
                        prefs.edit().putBoolean("IS_BUSY", newBusy).apply()
                        PusherManager.triggerBusyStatus(loggedInUserId, newBusy)
                        // Rolls all three back with a toast when the server call fails.
                        scope.launch { applyBusyState(newBusy, context, isBusy) }
                    },
                    colors = SwitchDefaults.colors(checkedTrackColor = Color(0xFFF57C00))
                )
            }
        }
        // The "Ny" badge shows only while the shared chat's id 0 is in UNREAD_IDS.
        Button(onClick = { onNavigate(AppScreen.FELLES_CHAT) }, modifier = Modifier.fillMaxWidth(), colors = purple) {
            Text("Felleschat")
            if (fellesUnread) Badge(Modifier.padding(start = 8.dp)) { Text("Ny") }
        }
        // Advisers get the chat with the switchboard; both switchboard and administrator roles get
        // the switchboard.
        if (loggedInAllRoles.contains("veileder")) {
            Button(onClick = { onNavigate(AppScreen.VEILEDER_CHAT) }, modifier = Modifier.fillMaxWidth(), colors = purple) {
                Text("Chat med sentralbordet")
            }
        }
        if (loggedInAllRoles.contains("sentralbord") || loggedInAllRoles.contains("administrator")) {
            Button(onClick = { onNavigate(AppScreen.SENTRALBORD) }, modifier = Modifier.fillMaxWidth(), colors = purple) {
                Text("Sentralbord")
            }
        }
        OutlinedButton(onClick = { showPasswordDialog = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Bytt passord", color = Color(0xFF8A2BE2))
        }
        OutlinedButton(
            onClick = {
                // Without USER_ID the next start opens LOGIN.
                prefs.edit().remove("USER_ID").remove("USER_NAME").remove("USER_ROLE")
                    .remove("ALL_ROLES").remove("IS_BUSY").apply()
                onLogout()
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Logg ut", color = Color.Red) }
    }

    // The fields are remembered inside this branch, so closing the dialog discards them and
    // reopening starts with empty fields and no result.
    if (showPasswordDialog) {
        var oldPassword by remember { mutableStateOf("") }
        var newPassword by remember { mutableStateOf("") }
        var resultText by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showPasswordDialog = false },
            title = { Text("Bytt passord") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = oldPassword, onValueChange = { oldPassword = it }, label = { Text("Nåværende passord") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation()
                    )
                    OutlinedTextField(
                        value = newPassword, onValueChange = { newPassword = it }, label = { Text("Nytt passord") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation()
                    )
                    // The result line appears only after a save attempt has written text into it.
                    if (resultText.isNotEmpty()) Text(resultText)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // A null from loadOnIo or a null message both fall back to the fixed error
                        // text; the dialog stays open so the result can be read.
                        resultText = loadOnIo { RetrofitClient.instance.changePassword(loggedInUserId, oldPassword, newPassword) }
                            ?.message ?: "Kunne ikke bytte passord"
                    }
                }) { Text("Lagre") }
            },
            dismissButton = { TextButton(onClick = { showPasswordDialog = false }) { Text("Lukk") } }
        )
    }
}
