/*
 * Sends the logged-in user's Firebase token to the server and silently ignores failures.
 */
package com.calbenor.purplechat

import com.google.android.gms.tasks.Task

suspend fun uploadFcmToken(task: Task<String>) {
    try {
        RetrofitClient.instance.updateFcmToken(loggedInUserId, task.result ?: "")
    } catch (_: Exception) {}
}
