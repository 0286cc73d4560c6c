/*
 * Wraps MiddlewareApi and keeps the session state. The config lives in memory, while the signed-in
 * profile and a per-install device uuid live in SharedPreferences. Most methods forward one call
 * and return Retrofit's Response untouched. Config, login, logout and updateProfile also update
 * the stored state, and the stored sessionToken is what App's interceptor attaches to requests.
 */
package co.quarevio.spectartv.data.repository

import android.content.SharedPreferences
import co.quarevio.spectartv.data.api.MiddlewareApi
import co.quarevio.spectartv.data.model.UserConfigData
import co.quarevio.spectartv.data.model.UserProfile
import co.quarevio.spectartv.data.model.getLanguageList
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.JsonUtil
import java.util.UUID

/** The middleware calls and the session (profile and device uuid, kept in the preferences). */
class UserRepository(private val api: MiddlewareApi, private val prefs: SharedPreferences, val baseRepo: String) {
    /**
     * Kept in memory only: it is null after every process start until configRequest succeeds, and
     * the language lookups below return null until then.
     */
    var userConfigData: UserConfigData? = null

    /**
     * The first run writes a random UUID, and every later run reads that value back, so the device
     * keeps one id across launches.
     */
    val uuid: String = prefs.getString(KEY_UUID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_UUID, it).apply() }

    private val profileAdapter = JsonUtil.moshi.adapter(UserProfile::class.java)
    /**
     * Restored once from the stored JSON at construction. After that, the in-memory value is the
     * one read, and saveUserProfile keeps both in step.
     */
    private var profile: UserProfile? = prefs.getString(KEY_PROFILE, null)?.let { profileAdapter.fromJson(it) }

    fun getUserProfileData(): UserProfile? = profile

    fun saveUserProfile(p: UserProfile?) {
        profile = p
        // A null profile is written as a null string, which removes the key, so the next start
        // restores no session.
        prefs.edit().putString(KEY_PROFILE, p?.let { profileAdapter.toJson(it) }).apply()
    }

    fun isLoggedIn() = profile?.sessionToken != null

    /**
     * A failed call keeps the previous config.
     */
    suspend fun configRequest() = api.config(uuid).also { if (it.isSuccessful) userConfigData = it.body() }

    suspend fun login(username: String, password: String) =
        api.login(username, password, uuid).also { if (it.isSuccessful) saveUserProfile(it.body()) }

    /** Ends the session locally even when the server call fails. */
    suspend fun logout() = try {
        // The logout request still carries the token, because the profile is cleared only
        // afterwards. An exception from the call propagates after the local clear.
        api.logout()
    } finally {
        saveUserProfile(null)
    }

    suspend fun sideMenuRequest() = api.sideMenu()

    suspend fun channelListRequest() = api.channels()

    suspend fun epgRequest(channelId: String, day: Int) = api.epg(channelId, day)

    suspend fun epgNowRequest() = api.epgNow()

    suspend fun fetchEpgInfo(epgId: String) = api.epgInfo(epgId)

    suspend fun reminderList() = api.reminders()

    suspend fun reminderCreate(epgId: String, channelId: String) = api.createReminder(epgId, channelId)

    suspend fun reminderDelete(reminderId: String) = api.deleteReminder(reminderId)

    suspend fun userContentList() = api.userContent()

    /**
     * videoId is sent as channel_id and programId as epg_id.
     */
    suspend fun addToWatchList(videoId: String, programId: String) = api.addUserContent(videoId, programId)

    suspend fun removeFromWatchList(id: String) = api.removeUserContent(id)

    suspend fun vodListRequest(categoryId: String?) = api.vodRows(categoryId)

    suspend fun seasonsRequest(seriesId: String) = api.seasons(seriesId)

    suspend fun fetchPurchaseList() = api.purchases()

    suspend fun deviceList() = api.devices()

    suspend fun removeDevice(id: String) = api.removeDevice(id)

    suspend fun activateDevice(code: String) = api.activateDevice(code)

    /** Saves the fields on the server and stores the answered profile (keeping the session token). */
    suspend fun updateProfile(fields: Map<String, String>) = api.updateProfile(fields).also { response ->
        response.body()?.takeIf { response.isSuccessful }?.let {
            // An answer without a token keeps the current token, so saving profile fields does not
            // end the session.
            it.sessionToken = it.sessionToken ?: profile?.sessionToken
            saveUserProfile(it)
        }
    }

    suspend fun streamRequest(channelId: String?, programId: String?, vodId: String?) = api.stream(channelId, programId, vodId)

    suspend fun sendCallBack(url: String) = api.callBack(url)

    /** The EPG image when epgId is given, else the channel logo. */
    fun getCompressedImage(channelId: String?, epgId: String? = null): String =
        if (epgId != null) ImageCompressHelper.getEpgUrl(baseRepo, epgId) else ImageCompressHelper.getChannelUrl(baseRepo, channelId)

    /**
     * A name the caller already has wins; otherwise the config's language list is searched by
     * code.
     */
    fun mapLanguageCodeToName(code: String, name: String?): String? =
        name ?: userConfigData.getLanguageList()?.firstOrNull { it.code == code }?.name

    fun mapCaptionCodeToName(code: String): String? =
        userConfigData?.captionLanguages?.language?.firstOrNull { it.code == code }?.name

    fun mapAudioCodeToName(code: String): String? =
        userConfigData?.audioLanguages?.language?.firstOrNull { it.code == code }?.name

    private companion object {
        const val KEY_UUID = "uuid"
        const val KEY_PROFILE = "profile"
    }
}
