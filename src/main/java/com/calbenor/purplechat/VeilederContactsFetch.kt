package com.calbenor.purplechat

// Fetches the contacts with the "sentralbord" role
suspend fun loadSentralbordContacts(): List<SentralbordProfile> {
    // The role is fixed here, so callers cannot request contacts for any other role.
    return RetrofitClient.instance.fetchContacts("sentralbord")
}
