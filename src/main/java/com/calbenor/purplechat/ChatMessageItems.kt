/*
 * Renders one chat message as a Compose bubble for a lazy list, looked up by index in the list a
 * ChatMessageItems instance holds. The user's own messages (isMe) align to the end on white with a
 * black outline, and others align to the start on light grey. Each bubble shows a header row with
 * sender and time, then the body. If the text carries an HTML img tag, the body is the text around
 * the tag followed by the image from the tag's src, loaded by Coil's AsyncImage.
 */
package com.calbenor.purplechat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The list is read by index on every call, so callers must pass an index within its bounds, for
 * example from a LazyColumn items(count) block where count equals the list size.
 */
class ChatMessageItems(private val items: List<MockMessage>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside 0 until items.size.
        val msg = items[index]

        val alignment = if (msg.isMe) Alignment.End else Alignment.Start
        val bg = if (msg.isMe) Color.White else Color(0xFFE0E0E0)
        // Only own messages get an outline. Otherwise the plain Modifier makes .then(borderMod)
        // add nothing, and the border is drawn after the background, so it sits on top of the
        // fill.
        val borderMod = if (msg.isMe) {
            Modifier.border(1.dp, Color.Black, RoundedCornerShape(8.dp))
        } else {
            Modifier
        }

        // Outmost column (fills width, aligned start/end)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = alignment
        ) {
            // Bubble
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.75f)
                    .background(bg, RoundedCornerShape(8.dp))
                    .then(borderMod)
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Content inside bubble
                Column(horizontalAlignment = Alignment.Start) {
                    // top row: sender (left) and time (right)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = msg.sender, color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text(text = msg.time, color = Color.Gray, fontSize = 10.sp)
                    }
                    Spacer(Modifier.height(4.dp))
                    
                    // Check if message has HTML <img tag, then show the image
                    if (msg.text.contains("<img src=\"") || msg.text.contains("<img ")) {
                        // Group 1 captures a src value in single or double quotes, in any case, so
                        // <IMG SRC='a.png'> yields a.png.
                        val imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>".toRegex(RegexOption.IGNORE_CASE)
                        val match = imgRegex.find(msg.text)
                        // This is null when the text has "<img " but no quoted src the regex can
                        // match, and then no image is drawn.
                        val imageUrl = match?.groups?.get(1)?.value
                        
                        // Remove the <img> tag; the remaining text is shown unless it is only the attachment placeholder
                        val descriptionText = msg.text.replace(imgRegex, "").trim()
                        
                        // replace strips every matched tag, not just the first, so the text around
                        // several images is kept while only the first image's URL is shown.
                        if (descriptionText.isNotEmpty() && descriptionText != "📷 Sendte et bilde/vedlegg") {
                            HtmlMessageText(descriptionText)
                            Spacer(Modifier.height(4.dp))
                        }
                        
                        if (imageUrl != null) {
                            // With fillMaxWidth, ContentScale.FillWidth scales the image to the
                            // bubble's inner width and keeps its aspect ratio, so the height
                            // follows the loaded image.
                            AsyncImage(
                                model = imageUrl,
                                contentDescription = "Vedlegg",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    } else {
                        // Message body
                        HtmlMessageText(text = msg.text)
                    }
                }
            }
        }
    }
}
