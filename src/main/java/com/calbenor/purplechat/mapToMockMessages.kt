/*
 * Converts server responses into display messages, one per response, in the same order; a null
 * time or message text becomes an empty string.
 */
package com.calbenor.purplechat

fun mapToMockMessages(response: List<PurpleChatResponse>): List<MockMessage> {
    return response.map { msg ->
        val safeTime = msg.time ?: ""
        val isMe = msg.sender_id == loggedInUserId
        // Messages whose sender id matches the logged-in user are labelled "Meg"; for other
        // senders a null name falls back to "Ukjent".
        val senderName = when {
            isMe -> "Meg"
            else -> msg.sender_name ?: "Ukjent"
        }

        MockMessage(
            sender = senderName,
            text = msg.message ?: "",
            time = safeTime.formatMessageTime(),
            isMe = isMe
        )
    }
}
