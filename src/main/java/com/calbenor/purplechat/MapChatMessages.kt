/*
 * Turns server chat responses into display messages, labelling each as sent by the logged-in user
 * or by the named chat partner.
 */
package com.calbenor.purplechat

fun mapChatMessages(msgs: List<PurpleChatResponse>, chatWithName: String): List<MockMessage> {
    return msgs.map { apiMsg ->
        val formattedTime = (apiMsg.time ?: "").formatMessageTime()
        MockMessage(
            sender = if (apiMsg.sender_id == loggedInUserId) "Meg" else chatWithName,
            text = apiMsg.message ?: "",
            time = formattedTime,
            isMe = apiMsg.sender_id == loggedInUserId
        )
    }
}
