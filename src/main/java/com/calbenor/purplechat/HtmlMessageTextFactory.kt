/*
 * Creates the TextView for chat message text: black 15sp type, a violet link colour and selectable
 * text.
 */
package com.calbenor.purplechat

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.widget.TextView

val htmlMessageTextFactory: (Context) -> TextView = { ctx ->
    TextView(ctx).apply {
        setTextColor(Color.BLACK)
        textSize = 15f
        setLinkTextColor(Color.parseColor("#8A2BE2"))
        movementMethod = LinkMovementMethod.getInstance()
        setTextIsSelectable(true)
    }
}
