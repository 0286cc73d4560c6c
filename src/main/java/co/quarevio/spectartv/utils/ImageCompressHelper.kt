/*
 * Builds image URLs by appending a folder, the id and .png to baseRepo, so baseRepo needs a
 * trailing slash to form a valid path; a null id becomes the text null.
 */
package co.quarevio.spectartv.utils

/** Image URLs under the image base URL. */
object ImageCompressHelper {
    fun getChannelUrl(baseRepo: String, id: String?) = "${baseRepo}images/channel/$id.png"
    fun getChannelPosterUrl(baseRepo: String, id: String?) = "${baseRepo}images/poster/$id.png"
    fun getEpgUrl(baseRepo: String, id: String?) = "${baseRepo}images/epg/$id.png"
    fun getVodImage(baseRepo: String, id: String?) = "${baseRepo}images/vod/$id.png"
    fun getVodCoverImage(baseRepo: String, id: String?) = "${baseRepo}images/vod_cover/$id.png"
}
