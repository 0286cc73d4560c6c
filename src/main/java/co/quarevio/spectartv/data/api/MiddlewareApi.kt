package co.quarevio.spectartv.data.api

import co.quarevio.spectartv.data.model.ChannelData
import co.quarevio.spectartv.data.model.DeviceInstallation
import co.quarevio.spectartv.data.model.EpgInfoResponse
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.PurchaseContentResponse
import co.quarevio.spectartv.data.model.ReminderResponse
import co.quarevio.spectartv.data.model.UserConfigData
import co.quarevio.spectartv.data.model.UserContent
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.model.VideoData
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The middleware's calls. Every call but config and login carries the session in the
 * "Authorization" header; errors come as {"message": "..."} with a 4xx status.
 */
interface MiddlewareApi {
    @GET("config")
    suspend fun config(@Query("uuid") uuid: String): Response<UserConfigData>

    @FormUrlEncoded
    @POST("login")
    suspend fun login(@Field("username") username: String, @Field("password") password: String, @Field("uuid") uuid: String): Response<UserProfile>

    @POST("logout")
    suspend fun logout(): Response<ResponseBody>

    @GET("menu")
    suspend fun sideMenu(): Response<List<UserSideMenu>>

    @GET("channels")
    suspend fun channels(): Response<List<ChannelData>>

    /** Programmes of one channel on one day, day 0 being today (UTC), -1 yesterday, 1 tomorrow. */
    @GET("epg")
    suspend fun epg(@Query("channel") channelId: String, @Query("day") day: Int): Response<List<EpgProgramme>>

    /** The programme airing now on each channel that has one. */
    @GET("epg/now")
    suspend fun epgNow(): Response<List<EpgProgramme>>

    @GET("epg/{id}")
    suspend fun epgInfo(@Path("id") epgId: String): Response<EpgInfoResponse>

    /** {"reminder": {...}} for one, {"reminder": [...]} for several; an empty description is {}. */
    @GET("reminders")
    suspend fun reminders(): Response<ResponseBody>

    @FormUrlEncoded
    @POST("reminders")
    suspend fun createReminder(@Field("epg_id") epgId: String, @Field("channel_id") channelId: String): Response<ReminderResponse>

    @DELETE("reminders/{id}")
    suspend fun deleteReminder(@Path("id") reminderId: String): Response<ResponseBody>

    @GET("usercontent")
    suspend fun userContent(): Response<List<UserContent>>

    @FormUrlEncoded
    @POST("usercontent")
    suspend fun addUserContent(@Field("channel_id") channelId: String, @Field("epg_id") epgId: String): Response<List<UserContent>>

    @DELETE("usercontent/{id}")
    suspend fun removeUserContent(@Path("id") id: String): Response<ResponseBody>

    @GET("vod")
    suspend fun vodRows(@Query("category") categoryId: String?): Response<List<VodRowData>>

    @GET("vod/series/{id}")
    suspend fun seasons(@Path("id") seriesId: String): Response<List<VodRowItem>>

    @GET("purchases")
    suspend fun purchases(): Response<PurchaseContentResponse>

    @GET("devices")
    suspend fun devices(): Response<List<DeviceInstallation>>

    @DELETE("devices/{id}")
    suspend fun removeDevice(@Path("id") deviceId: String): Response<ResponseBody>

    @FormUrlEncoded
    @POST("devices/activate")
    suspend fun activateDevice(@Field("code") code: String): Response<ResponseBody>

    /** Saves the given profile fields (their JSON names) and answers the whole profile. */
    @FormUrlEncoded
    @POST("profile")
    suspend fun updateProfile(@FieldMap fields: Map<String, String>): Response<UserProfile>

    /** The stream of a channel (optionally at a programme) or of a VOD item. */
    @GET("stream")
    suspend fun stream(@Query("channel") channelId: String?, @Query("program") programId: String?, @Query("vod") vodId: String?): Response<VideoData>

    @GET
    suspend fun callBack(@Url url: String): Response<ResponseBody>
}
