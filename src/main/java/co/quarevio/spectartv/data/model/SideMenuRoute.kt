/*
 * Describes where a side-menu link leads. Every route carries its icon name, and only Vod and PGP
 * also carry a category id, taken from the constructor's id. Because the class is sealed, a when
 * over it must name all eight kinds to be exhaustive.
 */
package co.quarevio.spectartv.data.model

/** The screen that a side-menu link leads to. */
sealed class SideMenuRoute(val iconName: String) {
    class Vod(id: String, iconName: String) : SideMenuRoute(iconName) { val categoryId = id }
    class PGP(id: String, iconName: String) : SideMenuRoute(iconName) { val categoryId = id }
    class LiveTv(iconName: String) : SideMenuRoute(iconName)
    class ChannelList(iconName: String) : SideMenuRoute(iconName)
    class Packages(iconName: String) : SideMenuRoute(iconName)
    class Reminders(iconName: String) : SideMenuRoute(iconName)
    class Settings(iconName: String) : SideMenuRoute(iconName)
    class Logout(iconName: String) : SideMenuRoute(iconName)
}
