/*
 * Reads an image from a content URI, uploads it as multipart, and on a successful reply with a URL
 * sends an img-tag message three ways: appended to the local list, pushed through PusherManager,
 * then stored through sendPrivateMessage. Stream reading and network calls run on the IO
 * dispatcher, while the list add and the push run in the caller's context.
 */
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
 * isSentralbord only changes the sender name given to the push; the local and stored copies are
 * the same either way.
 */
suspend fun uploadChatImage(
    chatMessages: SnapshotStateList<MockMessage>,
    chatWithId: Int,
    isSentralbord: Boolean,
    context: Context,
    uri: Uri,
    isUploadingImg: MutableState<Boolean>
) {
    try {
        val bytes = withContext(Dispatchers.IO) {
            // A null stream from the resolver yields null bytes, which skips the upload with no
            // error shown; use closes the stream after reading.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }
        if (bytes != null) {
            val requestFile = bytes.toRequestBody("image/*".toMediaTypeOrNull())
            // The form field is "file" and the filename is always upload.jpg, whatever the source
            // format.
            val body = MultipartBody.Part.createFormData("file", "upload.jpg", requestFile)
            
            val response = withContext(Dispatchers.IO) {
                RetrofitClient.instance.uploadImage(body)
            }
            
            // A reply without success or URL throws nothing, so the chat stays unchanged and no
            // toast is shown.
            if (response.success && response.url != null) {
                val htmlMessage = "<img src=\"${response.url}\" />"
                // Local hours and minutes, such as 14:05; the same string goes to the list and the
                // push.
                val currentTimeStr = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
                
                // Optimistic UI
                chatMessages.add(MockMessage("Meg", htmlMessage, currentTimeStr, true))
                
                PusherManager.triggerPrivateMessage(
                    chatWithId = chatWithId,
                    message = htmlMessage,
                    myId = loggedInUserId,
                    myName = if (isSentralbord) "Kontoret" else loggedInUserName,
                    time = currentTimeStr
                )

                // If this call throws, the message already added locally stays in the list and the
                // toast is shown.
                withContext(Dispatchers.IO) {
                    RetrofitClient.instance.sendPrivateMessage(
                        receiverId = chatWithId,
                        senderId = loggedInUserId,
                        message = htmlMessage
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Cancellation is passed on; upload and store failures are shown
        if (e is CancellationException) throw e
        // Exceptions without a message fall back to a fixed text.
        showErrorToast(context, e.message ?: "Ukjent feil")
    }
    // Reached after success or any other caught exception, so the uploading flag gets cleared
    // either way.
    isUploadingImg.value = false
}
