/*
 * Loads the "sentralbord" contacts through the shared Retrofit client.
 */
package com.calbenor.purplechat

private suspend fun fetchSentralbordContacts(): List<SentralbordProfile> {
    return RetrofitClient.instance.fetchContacts("sentralbord")
}
