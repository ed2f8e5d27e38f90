package com.calbenor.purplechat

// --- PRIVATE OG FELLES SAMTALER ---
data class PurpleChatResponse(
    val id: Int,
    val sender_id: Int,
    val receiver_id: Int,
    val message: String?,
    val time: String?,
    val sender_name: String? = null
)
