/*
 * Declares the Retrofit endpoints the app uses to reach its backend for login, messages, shift
 * plans, statistics, busy status and image uploads. Every call is a suspend function, so it must
 * run in a coroutine. On a non-2xx reply Retrofit throws an HttpException instead of returning the
 * typed body. The paths have no leading slash, so they resolve under the path of the base URL.
 */
package com.calbenor.purplechat

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    /**
     * FormUrlEncoded sends each Field as a name=value pair in the POST body, so the password never
     * appears in the URL.
     */
    @FormUrlEncoded
    @POST("wp-json/purple/v1/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResponse

    @FormUrlEncoded
    @POST("wp-json/purple/v1/change_password")
    suspend fun changePassword(
        @Field("user_id") userId: Int,
        @Field("old_password") oldPassword: String,
        @Field("new_password") newPassword: String
    ): PasswordChangeResponse

    /**
     * Returns the raw ResponseBody without parsing it, so the shape of the reply is not checked
     * here.
     */
    @FormUrlEncoded
    @POST("wp-json/purple/v1/update-fcm")
    suspend fun updateFcmToken(
        @Field("user_id") userId: Int,
        @Field("fcm_token") token: String
    ): ResponseBody

    @GET("wp-json/purple/v1/contacts")
    suspend fun fetchContacts(@Query("role") role: String): List<SentralbordProfile>

    @GET("wp-json/purple/v1/felles-messages")
    suspend fun fetchFellesMessages(): List<PurpleChatResponse>

    /**
     * Query values are added to the URL: fetchPrivateMessages(5, 2) requests
     * messages?chat_with=5&my_id=2.
     */
    @GET("wp-json/purple/v1/messages")
    suspend fun fetchPrivateMessages(
        @Query("chat_with") chatWith: Int,
        @Query("my_id") myId: Int
    ): List<PurpleChatResponse>

    @GET("wp-json/purple/v1/weekly-vaktplan")
    suspend fun fetchWeeklyVaktplan(@Query("week") week: String): VaktplanResponse

    @GET("wp-json/purple/v1/admin-stats")
    suspend fun fetchAdminTeamStats(
        @Query("week") week: String,
        @Query("month") month: String
    ): List<PurpleStatResponse>

    @GET("wp-json/purple/v1/my-stats")
    suspend fun fetchMyStats(
        @Query("user_id") userId: Int,
        @Query("week") week: String
    ): MyStatsResponse

    @FormUrlEncoded
    @POST("wp-json/purple/v1/toggle-vaktplan")
    suspend fun toggleVaktplan(
        @Field("user_id") userId: Int,
        @Field("vakt_dato") vaktDato: String,
        @Field("vakt_time") vaktTime: Int
    ): ToggleVaktplanResponse

    @FormUrlEncoded
    @POST("wp-json/purple/v1/toggle-busy")
    suspend fun toggleBusy(@Field("user_id") userId: Int): ToggleBusyResponse

    /**
     * Multipart sends the request as multipart/form-data. The annotation names no part, so the
     * MultipartBody.Part must carry its own form name and file name.
     */
    @Multipart
    @POST("wp-json/purple/v1/upload-image")
    suspend fun uploadImage(@Part file: MultipartBody.Part): UploadResponse

    @FormUrlEncoded
    @POST("wp-json/purple/v1/send-message")
    suspend fun sendPrivateMessage(
        @Field("receiver_id") receiverId: Int,
        @Field("sender_id") senderId: Int,
        @Field("message") message: String
    ): SendMessageSuccess
}
