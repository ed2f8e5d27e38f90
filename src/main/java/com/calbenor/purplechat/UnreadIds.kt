/*
 * Stores the unread chat ids as strings in shared preferences. Adding writes a new set; removing
 * goes through PusherManager.clearAlert.
 */
package com.calbenor.purplechat

import android.content.Context

// UNREAD_IDS in PurpleChatPrefs holds the ids of unread chats; 0 is the shared chat.
fun readUnreadIds(context: Context): Set<String> =
    context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE).getStringSet("UNREAD_IDS", emptySet())?.toSet() ?: emptySet()

fun addUnreadId(context: Context, id: Int) {
    // Adding an id that is already there leaves the stored set the same.
    context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE).edit()
        .putStringSet("UNREAD_IDS", readUnreadIds(context) + id.toString()).apply()
}

fun removeUnreadId(context: Context, id: Int) = PusherManager.clearAlert(context, id)
