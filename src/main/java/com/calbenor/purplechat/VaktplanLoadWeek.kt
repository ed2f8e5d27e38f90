package com.calbenor.purplechat

// Fetches the shift plan for the given week
suspend fun loadVaktplanWeek(currentWeek: String): VaktplanResponse {
    // currentWeek is passed through unchanged; network and HTTP failures surface as exceptions to
    // the caller.
    return RetrofitClient.instance.fetchWeeklyVaktplan(currentWeek)
}
