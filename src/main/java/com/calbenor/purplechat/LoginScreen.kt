/*
 * Shows the login form: username and password fields, a login button, and an error line. Pressing
 * the button turns on loading, clears the old error and launches performLogin in a coroutine. It
 * hands performLogin the success callback, the context and the state objects themselves. While
 * loading, a spinner replaces the button, and any non-empty error text is shown under the form.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // MutableState objects, since performLogin writes them.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // While this is true the button is gone, so only one login can be started at a time.
    val isLoading = remember { mutableStateOf(false) }
    // An empty string means no error; the red text is shown only when this is non-empty.
    val errorMessage = remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("PurpleChat", color = Color(0xFF8A2BE2), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Card(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                OutlinedTextField(
                    value = username.value, onValueChange = { username.value = it },
                    label = { Text("Brukernavn") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                // PasswordVisualTransformation masks only what is drawn; password.value still
                // holds the typed text.
                OutlinedTextField(
                    value = password.value, onValueChange = { password.value = it },
                    label = { Text("Passord") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    visualTransformation = PasswordVisualTransformation()
                )
                if (isLoading.value) {
                    CircularProgressIndicator(color = Color(0xFF8A2BE2))
                } else {
                    // Loading is set and the old error cleared before the coroutine starts. This
                    // makes the spinner show at once and keeps a stale error from staying up
                    // during a retry.
                    Button(
                        onClick = {
                            isLoading.value = true
                            errorMessage.value = ""
                            scope.launch { performLogin(onLoginSuccess, username, password, isLoading, context, errorMessage) }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8A2BE2))
                    ) { Text("Logg inn") }
                }
                if (errorMessage.value.isNotEmpty()) Text(errorMessage.value, color = Color.Red)
            }
        }
    }
}
