/*
 * Renders a message's HTML in a TextView from htmlMessageTextFactory, parsing it again in compact
 * mode on every update.
 */
package com.calbenor.purplechat

import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat

// Shows an HTML message (links, bold, line breaks) in the TextView of htmlMessageTextFactory.
@Composable
fun HtmlMessageText(text: String) {
    AndroidView(factory = htmlMessageTextFactory, update = { it.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT) })
}
