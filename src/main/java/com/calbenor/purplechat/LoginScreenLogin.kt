/*
 * Signs in through the server and, on success, sets the global session fields, saves them and
 * starts a Firebase token upload before calling onLoginSuccess. The loading flag clears on any
 * server answer and on any failure except cancellation, and failures set an error message.
 */
package com.calbenor.purplechat

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun performLogin(onLoginSuccess: () -> Unit,
                                 usernameState: MutableState<String>,
                                 passwordState: MutableState<String>,
                                 isLoadingState: MutableState<Boolean>,
                                 context: Context,
                                 errorMessageState: MutableState<String>) {
    try {
        val response = withContext(Dispatchers.IO) {
            // Only the username is trimmed; the password is sent exactly as typed.
            RetrofitClient.instance.login(usernameState.value.trim(), passwordState.value)
        }
        isLoadingState.value = false
        if (response.success) {
            loggedInUserId = response.user_id
            loggedInUserName = response.name ?: "Rådgiver"
            loggedInUserRole = response.role ?: "veileder"
            // If there is no role list, it falls back to the single role just resolved, so a
            // response with neither becomes "veileder".
            loggedInAllRoles = response.all_roles ?: loggedInUserRole

            withContext(Dispatchers.IO) { saveLoginPreferences(context) }

            // The upload runs in GlobalScope, so it outlives the caller and onLoginSuccess does
            // not wait for it.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) GlobalScope.launch(Dispatchers.IO) { uploadFcmToken(task) }
            }
            onLoginSuccess()
        } else { errorMessageState.value = "Kunne ikke logge inn" }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        isLoadingState.value = false
        errorMessageState.value = "Feil: Sjekk legitimasjon eller internett."
    }
}
