/*
 * Holds the VOD, purchase, device and error models that Moshi reads from the middleware. A
 * VodRowData travels in the show-all bundle and serializes its items along with it, so both it and
 * VodRowItem are Serializable.
 */
package co.quarevio.spectartv.data.model

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Moshi matches the JSON "type" against these names exactly, so an unknown value fails the parse
 * of the response.
 */
enum class VideoType { CHANNEL, EPG, VOD, SERIES, EPISODE }

/** One tile of a VOD row; Serializable, as the show-all and seasons screens take it as an argument. */
data class VodRowItem(
    @Json(name = "id") val id: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "type") val videoType: VideoType?,
    @Json(name = "description") val description: String? = null,
    @Json(name = "episode_number") val episodeNumber: String? = null,
    @Json(name = "duration") val videoDuration: String? = null,
    @Json(name = "current_progress") val currentProgress: String? = null,
    @Json(name = "max_offset") val maxOffset: String? = null,
    @Json(name = "channel_id") val channelId: String? = null,
    @Json(name = "start_time") val startTime: String? = null,
    @Json(name = "parental_rating") val parentalRating: String? = null,
    @Json(name = "channel_rating") val channelRating: String? = null,
    @Json(name = "adult") val isAdult: Boolean? = false,
    @Json(name = "catalog_adult") val isCatalogAdult: Boolean? = false,
    @Json(name = "purchase") val isPurchase: Boolean? = false
) : Serializable

data class VodRowData(
    @Json(name = "id") val id: String?,
    @Json(name = "template_id") val templateId: String?,
    @Json(name = "title") val vodTitle: String?,
    @Json(name = "items") val videoList: List<VodRowItem>?,
    @Json(name = "epg") val isEpg: Boolean = false
) : Serializable

data class PurchaseContentData(@Json(name = "id") val id: String?, @Json(name = "title") val title: String?)

/**
 * The list may be null and may hold null entries; getPurchasedContentList returns it as received,
 * without filtering.
 */
data class PurchaseContentResponse(@Json(name = "purchases") val purchases: List<PurchaseContentData?>?) {
    fun getPurchasedContentList(): List<PurchaseContentData?>? = purchases
}

data class DeviceModel(@Json(name = "name") val name: String?)

data class DeviceInstallation(
    @Json(name = "id") val id: String?,
    @Json(name = "uuid") val uuid: String?,
    @Json(name = "model") val deviceModel: DeviceModel?,
    @Json(name = "os") val os: String?,
    @Json(name = "installation_date") val installationDate: String?
)

data class ErrorResponse(@Json(name = "message") val message: String?)
