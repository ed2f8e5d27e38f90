/*
 * Saves the logged-in user's id, name, role and role list to private shared preferences;
 * Editor.apply() writes them asynchronously.
 */
package com.calbenor.purplechat

import android.content.Context

fun saveLoginPreferences(context: Context) = context.getSharedPreferences("PurpleChatPrefs", Context.MODE_PRIVATE).edit().apply {
    putInt("USER_ID", loggedInUserId)
    putString("USER_NAME", loggedInUserName)
    putString("USER_ROLE", loggedInUserRole)
    putString("ALL_ROLES", loggedInAllRoles)
    apply()
}
