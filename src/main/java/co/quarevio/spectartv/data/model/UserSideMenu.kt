package co.quarevio.spectartv.data.model

import android.net.UrlQuerySanitizer
import android.os.Parcel
import android.os.Parcelable
import co.quarevio.spectartv.utils.Config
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
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so reordering or adding a field means changing both together.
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
        override fun createFromParcel(parcel: Parcel): UserSideMenu {
            // The three non-null reads with !! line up with target, title and link, which are
            // never null when written.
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

fun String.getSideMenuRoute(): SideMenuRoute? {
    val icon = UrlQuerySanitizer(this).getValue("icon") ?: ""
    return when {
        this.contains("services://tv") -> {
            // When any of these Config checks is true, a tv link opens ChannelList instead of
            // LiveTv.
            if (Config.isCgt() || Config.isNeon() || Config.isTouch() || Config.isDigitAlb()) {
                SideMenuRoute.ChannelList(iconName = icon)
            } else {
                SideMenuRoute.LiveTv(iconName = icon)
            }
        }
        this.contains("services://reminders") ->
            SideMenuRoute.Reminders(iconName = icon)
        this.contains("services://packages") ->
            SideMenuRoute.Packages(iconName = icon)
        this.contains("services://settings") ->
            SideMenuRoute.Settings(iconName = icon)
        this.contains("services://logout") ->
            SideMenuRoute.Logout(iconName = icon)
        this.contains("services://music") -> {
            val categoryId = UrlQuerySanitizer(this).getValue("category") ?: "2"
            SideMenuRoute.PGP(id = categoryId, iconName = icon)
        }
        this.contains("services://vod") -> {
            val categoryId = UrlQuerySanitizer(this).getValue("category") ?: "2"
            SideMenuRoute.Vod(id = categoryId, iconName = icon)
        }
        else -> null
    }
}

fun filterSideMenuList(userSideMenuList: List<UserSideMenu>): List<UserSideMenu> {
    // Children of the home menu entry; "17" is used when no home entry exists
    val topParentId =
        userSideMenuList.filter { (it.uriid?.contains("menu://home")) == true }.let { filtered ->
            if (filtered.isNotEmpty()) filtered[0].id.toString() else "17"
        }
    // Only direct children match on pid, and they keep their input order.
    return userSideMenuList.filter { it.pid == topParentId }
}
