package com.calbenor.purplechat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the picked image and posts it to the shared chat as an img tag; any failure posts
 * nothing and is shown.
 */
suspend fun uploadFellesImage(
    chatMessages: SnapshotStateList<MockMessage>,
    context: Context,
    uri: Uri,
    isUploadingImg: MutableState<Boolean>
) {
    try {
        val bytes = withContext(Dispatchers.IO) { readImageBytes(context, uri) }
        if (bytes != null) {
            val reqBody = bytes.toRequestBody("image/*".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", "upload.jpg", reqBody)

            val res = withContext(Dispatchers.IO) { uploadImageFile(part) }

            // The message is shown, broadcast and stored only when the server reports success and
            // returns a URL.
            if (res.success && res.url != null) {
                val imgHtml = "<img src=\"${res.url}\" />"
                // 24-hour clock, so 2:05 PM gives "14:05".
                val timeNow = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

                chatMessages.add(MockMessage("Meg", imgHtml, timeNow, true))
                PusherManager.triggerFellesMessage(imgHtml, loggedInUserName, timeNow)
                withContext(Dispatchers.IO) { sendImageMessage(imgHtml) }
            }
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        showErrorToast(context, e.message ?: "Ukjent feil")
    }
    // Runs after success, missing bytes or any other caught failure, so the upload indicator
    // clears.
    isUploadingImg.value = false
}
