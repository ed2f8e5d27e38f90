/*
 * Turns each incoming push message into a high-priority system notification that opens
 * MainActivity when tapped. When the payload carries sender_id, that ID is first added to the
 * UNREAD_IDS string set in the PurpleChatPrefs preferences. A sender who is already in the set
 * leaves it unchanged. Title and body come only from the data payload and fall back to fixed texts
 * when they are missing.
 */
package com.calbenor.purplechat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random

class PurpleFirebaseService : FirebaseMessagingService() {

    /**
     * Firebase calls this for data messages. A notification message that arrives while the app is
     * in the background goes straight to the system tray and does not reach this method.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Hent tittel, innhold og "sender_id" fra push-varselet
        val title = remoteMessage.data["title"] ?: "Purple Chat"
        val body = remoteMessage.data["body"] ?: "Ny melding"
        val senderIdStr = remoteMessage.data["sender_id"]

        // Hvis en spesifikk bruker sendte meldingen, legger vi vedkommende ID inn på listen over uleste
        if (senderIdStr != null) {
            val sharedPref = getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
            // The set from getStringSet must not be modified in place, so it is copied into a new
            // mutable set before the ID is added.
            val currentUnread = sharedPref.getStringSet("UNREAD_IDS", emptySet())?.toMutableSet() ?: mutableSetOf()

            currentUnread.add(senderIdStr) // Marker personen som et usett varsel

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            sharedPref.edit()
                .putStringSet("UNREAD_IDS", currentUnread)
                .apply()
        }

        // Klargjør hva som skal skje når brukeren trykker på varselet
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts
            // fresh as its root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 and the same intent give the same PendingIntent for every notification.
        // FLAG_IMMUTABLE is required from Android 12 on.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // For Android 8.0 og nyere må vi opprette en kanal for varslene
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists makes no duplicate and keeps the
            // importance it already has, so this call can repeat on every message.
            val channel = NotificationChannel(
                "purple_chat_alerts", "Purple Varsler",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Bygg selve varselet
        val builder = NotificationCompat.Builder(this, "purple_chat_alerts")
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true) // Slettes automatisk når man trykker på det
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        // Send varselet ut på brukerens telefon
        val notificationId = Random.nextInt()
        // A random ID usually gives each message its own notification. Only a repeated ID would
        // replace an earlier one.
        notificationManager.notify(notificationId, builder.build())
    }
}
