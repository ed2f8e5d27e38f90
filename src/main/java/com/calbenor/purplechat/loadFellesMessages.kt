/*
 * Fetches the shared message list from the server through the Retrofit client singleton.
 */
package com.calbenor.purplechat

suspend fun loadFellesMessages(): List<PurpleChatResponse> {
    return RetrofitClient.instance.fetchFellesMessages()
}
