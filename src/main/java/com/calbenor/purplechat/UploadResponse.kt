/*
 * Reply to an upload: a success flag and a url that may be null.
 */
package com.calbenor.purplechat

data class UploadResponse(
    val success: Boolean,
    val url: String?
)
