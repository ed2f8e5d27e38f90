/*
 * ServerSetting reads the addresses from system properties each time it is asked, falling back to
 * a built-in REST base. RetrofitClient builds the ApiService once, on first use, with a Gson
 * converter.
 */
package com.calbenor.purplechat

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server setting: the system property purplechat.api_base is the REST base (also the base of
 * the Pusher auth URL), purplechat.pusher_host and purplechat.pusher_port the Pusher server.
 * Unset, the app keeps its own addresses.
 */
object ServerSetting {
    val apiBase: String get() = System.getProperty("purplechat.api_base") ?: "https://chat.example/"
    val pusherHost: String? get() = System.getProperty("purplechat.pusher_host")
    val pusherPort: Int? get() = System.getProperty("purplechat.pusher_port")?.toIntOrNull()
}

object RetrofitClient {
    /**
     * Lazy, so apiBase is read only at first use; changing the property later does not change the
     * client.
     */
    val instance: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(ServerSetting.apiBase)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
