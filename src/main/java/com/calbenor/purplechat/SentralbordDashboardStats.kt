/*
 * Fetches admin team statistics from the server through the shared Retrofit client.
 */
package com.calbenor.purplechat

suspend fun fetchAdminDashboardStats(): List<PurpleStatResponse> =
    RetrofitClient.instance.fetchAdminTeamStats("", "")
