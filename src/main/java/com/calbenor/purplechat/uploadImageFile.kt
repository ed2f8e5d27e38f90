/*
 * Uploads one multipart image part through the shared Retrofit client and returns the server's
 * upload response.
 */
package com.calbenor.purplechat

import okhttp3.MultipartBody

suspend fun uploadImageFile(part: MultipartBody.Part): UploadResponse {
    return RetrofitClient.instance.uploadImage(part)
}
