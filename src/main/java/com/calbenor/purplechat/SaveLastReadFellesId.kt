package com.calbenor.purplechat

suspend fun saveLastReadFellesId(context: android.content.Context) {
    try {
        val responses = RetrofitClient.instance.fetchFellesMessages()
        val maxId = responses.maxOfOrNull { it.id } ?: 0
        // An empty or all-nonpositive result gives no positive max, so the saved id stays
        // unchanged.
        if (maxId > 0) {
            context.getSharedPreferences("PurpleChatPrefs", android.content.Context.MODE_PRIVATE)
                .edit()
                .putInt("LAST_READ_FELLES_ID", maxId)
                .apply()
        }
    } catch (e: Exception) {
        // Fetch failures are ignored; cancellation is passed on
        if (e is java.util.concurrent.CancellationException) throw e
    }
}
