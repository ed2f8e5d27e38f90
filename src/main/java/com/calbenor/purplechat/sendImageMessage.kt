/*
 * Sends the image HTML as a message from the logged-in user, with 0 as first argument, as the text
 * send does.
 */
package com.calbenor.purplechat

suspend fun sendImageMessage(imgHtml: String): SendMessageSuccess {
    return RetrofitClient.instance.sendPrivateMessage(
        0,
        loggedInUserId,
        imgHtml
    )
}
