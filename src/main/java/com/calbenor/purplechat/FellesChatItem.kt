/*
 * Renders one chat message as a bubble in a lazy list, picking the message by its position in the
 * list given to the constructor. Own messages sit on the right, white with a black outline, and
 * other messages sit on the left in grey. A header row shows the sender and time. The body goes
 * through HtmlMessageText unless it contains an img tag; in that case the tag is stripped from the
 * text and the first image's URL is loaded with Coil below whatever text remains.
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
 * Holds the message list. invoke is called once per list slot, so index must lie within items or
 * the lookup throws.
 */
class FellesChatItem(
    private val items: List<MockMessage>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        val me = msg.isMe
        // The outer column's horizontal alignment puts the bubble at the right edge for own
        // messages and at the left edge for others.
        val alignment = if (me) Alignment.End else Alignment.Start
        
        val background = if (me) Color.White else Color(0xFFE0E0E0)
        val borderMod = if (me) Modifier.border(1.dp, Color.Black, RoundedCornerShape(8.dp)) else Modifier

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = alignment
        ) {
            // The bubble takes 75% of the row width. Background is drawn first, then the border,
            // and padding comes last, so the 10 dp inset sits inside both.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.75f)
                    .background(background, RoundedCornerShape(8.dp))
                    .then(borderMod)
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // SpaceBetween keeps the sender at the left and pushes the time to the
                    // bubble's right edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = msg.sender,
                            color = if (msg.sender.contains("⭐")) Color(0xFFF57C00) else Color.Black,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = msg.time,
                            color = Color.Gray,
                            fontSize = 10.sp
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // Hvis meldingen har en <img>-tag, vises bildet med Coil
                    val hasImage = msg.text.contains("<img src=\"") || msg.text.contains("<img ")
                    
                    if (!hasImage) {
                        HtmlMessageText(msg.text)
                    } else {
                        // Vis teksten uten <img>-taggen (med mindre den bare er plassholderen),
                        // og vis bildet med Coil i full bredde under
                        val regex = Regex("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", RegexOption.IGNORE_CASE)
                        // Only the first matching tag is used, and group 1 is the src value
                        // without quotes, so <img src="a.png"> yields a.png. A tag without a
                        // quoted src matches nothing, which leaves url null and shows no image.
                        val match = regex.find(msg.text)
                        val url = match?.groups?.get(1)?.value
                        // replace removes every matching tag, so "Hei <img src='a.png'>" leaves
                        // "Hei". With no match, the full text is kept, tag included.
                        val cleanText = regex.replace(msg.text, "").trim()
                        
                        // The text is skipped when nothing is left or when it equals the fixed
                        // placeholder line, so such messages show only the picture.
                        if (cleanText.isNotEmpty() && cleanText != "📷 Sendte et bilde/vedlegg") {
                            HtmlMessageText(cleanText)
                            Spacer(modifier = Modifier.height(4.dp))
                        }
                        
                        if (url != null) {
                            // FillWidth with full width scales the image to the bubble's inner
                            // width and keeps its aspect ratio for the height.
                            AsyncImage(
                                model = url,
                                contentDescription = "Vedlegg",
                                modifier = Modifier
                                    .fillMaxWidth() // Strekker ut helt til kanten av boksen
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.FillWidth
                            )
                        }
                    }
                }
            }
        }
    }
}
