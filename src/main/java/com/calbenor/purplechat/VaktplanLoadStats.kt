package com.calbenor.purplechat

// Fetches the logged-in user's statistics for the given week
suspend fun loadMyStats(currentWeek: String): MyStatsResponse {
    // Results are tied to the logged-in user's ID at call time, combined with the requested week.
    return RetrofitClient.instance.fetchMyStats(loggedInUserId, currentWeek)
}
