/*
 * Holds the middleware's channel, EPG, reminder, watch-list and stream models as Moshi reads them.
 * EpgChannel is a mutable view-side record that joins a channel with the programme airing on it
 * and a selection flag. EpgProgramme implements Parcelable by hand so it can travel in a
 * navigation bundle. Its writeToParcel and createFromParcel must keep the same field order.
 */
package co.quarevio.spectartv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/** A channel as the middleware lists it. */
data class ChannelData(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String?,
    @Json(name = "group_id") val channelGroupId: String?,
    @Json(name = "group") val channelGroup: String?,
    @Json(name = "adult") val isAdult: Boolean = false,
    @Json(name = "rating") val rating: String?,
    @Json(name = "audio_only") val audioOnly: Boolean = false,
    @Json(name = "live_image") val liveImage: String = "",
    @Json(name = "catchup") val catchup: Boolean = false
)

/** A channel with the programme that airs on it now. */
data class EpgChannel(
    val id: String,
    val title: String?,
    val channelGroupId: String?,
    val channelGroup: String?,
    val isAdult: Boolean,
    val rating: String?,
    val audioOnly: Boolean,
    val liveImage: String,
    val catchup: Boolean,
    var currentlyPlayingEpg: CurrentEpg? = null,
    var isSelected: Boolean = false
)

/** Times are "yyyy-MM-dd HH:mm:ss" in UTC. */
data class CurrentEpg(val id: String?, val title: String?, val start: String?, val stop: String?)

data class GroupChannel(val id: String?, val name: String?)

data class ChannelViewPagerData(val group: GroupChannel, val list: List<EpgChannel>)

data class EpgAttributes(
    @Json(name = "id") val id: String?,
    @Json(name = "channel") val channel: String?,
    @Json(name = "start") val start: String?,
    @Json(name = "stop") val stop: String?
)

data class Catchup(@Json(name = "value") val value: String?)

/** One programme of the EPG; a navigation argument, so Parcelable. */
data class EpgProgramme(
    @Json(name = "title") val title: String?,
    @Json(name = "desc") val desc: String?,
    @Json(name = "attributes") val epgAttributes: EpgAttributes?,
    @Json(name = "catchup") val catchup: Catchup?,
    var isCatchupForChannelEnabled: Boolean = false,
    var reminder: Boolean = false,
    var reminderId: Int? = null
) : Parcelable {

    // The write order is the read order in createFromParcel. A new field has to go in at the same
    // position in both, or every later value is read into the wrong slot.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
        // A null epgAttributes is written as four nulls and comes back as an EpgAttributes with
        // all-null fields. A null catchup likewise returns as Catchup(null) rather than null.
        parcel.writeString(epgAttributes?.id)
        parcel.writeString(epgAttributes?.channel)
        parcel.writeString(epgAttributes?.start)
        parcel.writeString(epgAttributes?.stop)
        parcel.writeString(catchup?.value)
        // Booleans travel as 1 or 0 and are read back by comparing with 1.
        parcel.writeInt(if (isCatchupForChannelEnabled) 1 else 0)
        parcel.writeInt(if (reminder) 1 else 0)
        // writeValue records a type tag, so a null reminderId survives the trip and readValue
        // gives null back.
        parcel.writeValue(reminderId)
    }

    override fun describeContents() = 0

    // Android finds the creator through the static CREATOR field, which this named companion
    // object provides.
    companion object CREATOR : Parcelable.Creator<EpgProgramme> {
        override fun createFromParcel(parcel: Parcel) = EpgProgramme(
            parcel.readString(),
            parcel.readString(),
            EpgAttributes(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()),
            Catchup(parcel.readString()),
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readValue(Int::class.java.classLoader) as Int?
        )

        override fun newArray(size: Int): Array<EpgProgramme?> = arrayOfNulls(size)
    }
}

data class EpgInfoResponse(@Json(name = "programme") val programme: EpgProgramme?)

/**
 * The id is an Int here, while the delete call takes a string path, so callers convert it.
 */
data class Reminder(
    @Json(name = "id") val id: Int,
    @Json(name = "program_id") val programeId: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "start") val start: String?,
    @Json(name = "channel_id") val channelId: String?,
    @Json(name = "channel_name") val channelName: String?
)

/**
 * The reminders call answers a list under "reminder" for several entries and a single object for
 * one, so both wrappers exist.
 */
data class ReminderListResponse(@Json(name = "reminder") val reminder: List<Reminder>?)

data class ReminderResponse(@Json(name = "reminder") val reminder: Reminder?)

/** An entry of the user's watch list; offset is set for resume points, null for the list. */
data class UserContent(
    @Json(name = "id") val id: String,
    @Json(name = "epg_program_id") val epgProgramId: String?,
    @Json(name = "channel_id") val channelId: String?,
    @Json(name = "offset") val offset: String?
)

/** The stream to play. */
data class VideoData(@Json(name = "url") val url: String?)
