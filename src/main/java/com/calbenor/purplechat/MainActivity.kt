/*
 * Starts the chat app. It creates a high-importance notification channel, asks for notification
 * permission on Android 13 and later, then reads a saved user id from private preferences to
 * choose the first screen. A nonzero id restores the stored name and roles into shared login
 * fields, opens the Pusher connection for that user and sends the Firebase messaging token to the
 * server. Compose state then holds the current screen, switches between five screens through
 * callbacks, and watches the live group-chat messages to mark id 0 unread or read.
 */
package com.calbenor.purplechat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * The result callback is empty, so startup continues whether or not the user grants the
     * permission; registering it as a field makes sure it is registered before the activity
     * reaches STARTED.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Calling this on every start is harmless, because creating a channel with an
                // existing id does not reset its importance.
                val channel = NotificationChannel("purple_chat_alerts", "Purple Varsler", NotificationManager.IMPORTANCE_HIGH)
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the check.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } catch (e: Exception) { }

        val sharedPref = getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
        // A value of 0 means no saved login, so a stored user id of 0 would be treated as logged
        // out.
        val savedUserId = sharedPref.getInt("USER_ID", 0)

        val startDestination = if (savedUserId != 0) {
            loggedInUserId = savedUserId
            loggedInUserName = sharedPref.getString("USER_NAME", "Rådgiver") ?: "Rådgiver"
            loggedInUserRole = sharedPref.getString("USER_ROLE", "veileder") ?: "veileder"
            // If ALL_ROLES is missing, it falls back to the single role just restored, so the user
            // still has that one role.
            loggedInAllRoles = sharedPref.getString("ALL_ROLES", loggedInUserRole) ?: "veileder"

            // The login fields above must be set first, because the connection is opened for
            // loggedInUserId.
            PusherManager.connectAndListen(this, loggedInUserId)

            // Send FCM-token til serveren for innlogget bruker
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The completion listener runs on the main thread, so the network call moves
                    // to IO; a null token is sent as an empty string.
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            RetrofitClient.instance.updateFcmToken(loggedInUserId, task.result ?: "")
                        } catch (e: Exception) { }
                    }
                }
            }
            AppScreen.WELCOME
        } else {
            AppScreen.LOGIN
        }

        setContent {
            MaterialTheme {
                // Plain remember survives recomposition but not activity recreation, which runs
                // onCreate again and restarts at startDestination.
                var currentScreen by remember { mutableStateOf(startDestination) }
                val context = LocalContext.current

                val fellesLiveMsgs by PusherManager.fellesMessages.collectAsState()
                // The counter starts at the current size, so messages present at first composition
                // are not treated as new.
                var lastFellesMsgCount by remember { mutableStateOf(fellesLiveMsgs.size) }

                // --- MOTTA GLOBAL LYTTING: Pusher Chat ---
                LaunchedEffect(fellesLiveMsgs.size) {
                    // For example, if the count was 3 and the list grows to 5 while another screen
                    // is shown, id 0 becomes unread; on FELLES_CHAT it is cleared instead. A
                    // shrinking list marks nothing.
                    if (fellesLiveMsgs.size > lastFellesMsgCount) {
                        if (currentScreen != AppScreen.FELLES_CHAT) addUnreadId(context, 0)
                        else removeUnreadId(context, 0)
                    }
                    lastFellesMsgCount = fellesLiveMsgs.size
                }

                Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF1F0EE)) {
                    when (currentScreen) {
                        AppScreen.LOGIN -> {
                            // This callback reconnects with loggedInUserId as it stands, but
                            // unlike the startup path it sends no FCM token.
                            LoginScreen(onLoginSuccess = {
                                PusherManager.connectAndListen(this@MainActivity, loggedInUserId)
                                currentScreen = AppScreen.WELCOME
                            })
                        }
                        AppScreen.WELCOME -> {
                            WelcomeScreen(
                                onNavigate = { destination -> currentScreen = destination },
                                onLogout = {
                                    PusherManager.disconnect()
                                    currentScreen = AppScreen.LOGIN
                                }
                            )
                        }
                        AppScreen.VEILEDER_CHAT -> {
                            VeilederChatScreen(onBack = { currentScreen = AppScreen.WELCOME })
                        }
                        AppScreen.FELLES_CHAT -> {
                            FellesChatScreen(onBack = { currentScreen = AppScreen.WELCOME })
                        }
                        AppScreen.SENTRALBORD -> {
                            SentralbordMainScreen(onBack = { currentScreen = AppScreen.WELCOME })
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including rotation, and onCreate opens the connection again
        // when a user id is saved.
        try { PusherManager.disconnect() } catch (e: Exception) { }
    }
}
