package com.calbenor.purplechat

import android.content.Context

// UNREAD_IDS in PurpleChatPrefs holds the ids of unread chats; 0 is the shared chat.
fun addUnreadId(context: Context, id: Int) {
    val prefs = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE)
    val currentUnread = prefs.getStringSet("UNREAD_IDS", emptySet())?.toMutableSet() ?: mutableSetOf()
    currentUnread.add(id.toString())
    prefs.edit().putStringSet("UNREAD_IDS", currentUnread).apply()
}

fun removeUnreadId(context: Context, id: Int) = PusherManager.clearAlert(context, id)
