/*
 * Names the two tabs a chat view switches between: CHAT and VAKTPLAN.
 */
package com.calbenor.purplechat

enum class ChatTab { CHAT, VAKTPLAN }
