/*
 * Holds the user and application configuration read from a JSON payload, with each @Json
 * annotation mapping a snake_case key to its Kotlin property. Some values are nested objects
 * (modules, variables, languages, branding, parental control values, caption languages), while
 * many switches, intervals and bitrates are kept as raw strings for callers to parse. The login
 * flag and application id are the only Int fields and default to 0.
 */
package co.quarevio.spectartv.data.model

import com.squareup.moshi.Json

/**
 * Only some parameters have defaults, so constructing this in Kotlin code still needs every
 * parameter without one, such as defaultLanguage and logUrl, even when the value passed is null.
 * vodConcurrencyHelper and applicationStartFromSmallestBitrate default to the string "0" rather
 * than to null.
 */
data class UserConfigData(
    @Json(name = "uuid")
    val uuid: String = "",
    @Json(name = "session_id")
    val sessionId: String = "",
    @Json(name = "application_id")
    val applicationId: Int = 0,
    @Json(name = "login_required")
    val loginRequired: Int = 0,
    @Json(name = "modules")
    val modules: Modules? = null,
    @Json(name = "variables")
    val variables: Variables? = null,
    @Json(name = "epg_daily_dump_segmented_manifest_url_localized")
    val epgDailyDump: String? = null,
    @Json(name = "parental_control_values")
    val parentalControlValues : ParentalControlValue? = null,
    @Json(name = "default_language")
    val defaultLanguage: String?,
    @Json(name = "languages")
    val languages: UserLanguages?,
    @Json(name = "audio_languages")
    val audioLanguages: AudioLanguages?,
    @Json(name = "language_source")
    val languageSource: String?,
    @Json(name = "application_branding")
    val applicationBranding: AppBranding?,
    @Json(name = "chromecast_app_id")
    val chromeCastAppId: String?,
    @Json(name = "fetch_vod_streaming_url")
    val fetchVodStreamingUrl: String?,
    @Json(name = "refresh_interval_unit")
    val refreshIntervalUnit: String?,
    @Json(name = "sync_watched_list_interval")
    val syncWatchedListInterval: String?,
    @Json(name = "restrictions_reset_timer_value")
    val restrictionsResetTimerValue: String?,
    @Json(name = "restrictions_simple_mode")
    val restrictionsSimpleMode: String?,
    @Json(name = "log_url")
    val logUrl: String?,
    @Json(name = "log_level")
    val logLevel: String?,
    @Json(name = "watching_activity_log_enable")
    val watchingActivityLogEnable: String?,
    @Json(name = "watching_activity_log_interval")
    val watchingActivityLogInterval: String?,
    @Json(name = "caption_languages")
    val captionLanguages: CaptionLanguagesObject?,
    @Json(name = "chromecast_enabled")
    val chromecastEnabled:String?,
    @Json(name = "project_name")
    val projectLogName: String?,
    @Json(name = "vod_concurrency_helper")
    val vodConcurrencyHelper:String? = "0",
    @Json(name = "application_min_bitrate")
    val applicationMinBitrate:String? = null,
    @Json(name = "application_max_bitrate")
    val applicationMaxBitrate:String? = null,
    @Json(name = "application_start_min_bitrate")
    val applicationStartMinBitrate:String? = null,
    @Json(name = "application_start_from_smallest_bitrate")
    val applicationStartFromSmallestBitrate:String? = "0"
)
