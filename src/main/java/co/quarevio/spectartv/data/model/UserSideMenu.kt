package co.quarevio.spectartv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class UserSideMenu(
    @Json(name = "id")
    val id: String?,
    @Json(name = "pid")
    val pid: String?,
    @Json(name = "target")
    val target: String,
    @Json(name = "uriid")
    val uriid: String?,
    @Json(name = "title")
    val title: String,
    @Json(name = "description")
    val description: String?,
    @Json(name = "link")
    val link: String,
) : Parcelable {

    /**
     * The field order here must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(pid)
        parcel.writeString(target)
        parcel.writeString(uriid)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserSideMenu> {
        /**
         * Fields are read in exactly the order writeToParcel writes them. target, title and link
         * are asserted non-null, so a null there throws instead of creating the object.
         */
        override fun createFromParcel(parcel: Parcel): UserSideMenu {
            return UserSideMenu(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<UserSideMenu?> {
            return arrayOfNulls(size)
        }
    }

}
