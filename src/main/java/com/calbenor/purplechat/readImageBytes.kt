/*
 * Reads everything behind the URI into memory and closes the stream afterwards; returns null when
 * the resolver gives no stream.
 */
package com.calbenor.purplechat

import android.content.Context
import android.net.Uri

suspend fun readImageBytes(context: Context, uri: Uri): ByteArray? {
    return context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
