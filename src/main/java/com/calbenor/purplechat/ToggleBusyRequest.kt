/*
 * Asks the server to toggle the logged-in user's busy flag.
 */
package com.calbenor.purplechat

internal suspend fun toggleBusyRequest(): ToggleBusyResponse {
    return RetrofitClient.instance.toggleBusy(loggedInUserId)
}
