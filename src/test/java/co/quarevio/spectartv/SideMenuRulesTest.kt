/*
 * Robolectric unit tests that run without starting the app. They cover the filtering of side-menu
 * items, mapping a menu URI to a SideMenuRoute under different brands, Moshi decoding of
 * UserConfigData when keys are missing or null, and parcelling of UserSideMenu. Config.brand is
 * global and is set inside the route test before each brand-dependent check.
 */
package co.quarevio.spectartv

import android.os.Parcel
import co.quarevio.spectartv.data.model.SideMenuRoute
import co.quarevio.spectartv.data.model.UserConfigData
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.model.filterSideMenuList
import co.quarevio.spectartv.data.model.getSideMenuRoute
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.JsonUtil
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the start and the side menu. */
@RunWith(RobolectricTestRunner::class)
class SideMenuRulesTest {

    /**
     * Builds a menu item from id, parent id and URI; its title is "t" plus the id and its target
     * is "_self".
     */
    private fun item(id: String?, pid: String?, uriid: String?) = UserSideMenu(id, pid, "_self", uriid, "t$id", null, "")

    @Test
    fun filterKeepsHomeChildrenElse17() {
        val home = listOf(item("5", "0", "menu://home"), item("6", "5", null), item("7", "17", "services://tv"))
        assertEquals(listOf("6"), filterSideMenuList(home).map { it.id })
        // Without a home item, the children of "17" are kept.
        assertEquals(listOf("7"), filterSideMenuList(home.drop(1)).map { it.id })
    }

    @Test
    fun routeBySchemeFirstContainedWinsWithDefaults() {
        Config.brand = Config.Brand.TOUCH
        val tv = "services://tv?icon=tv".getSideMenuRoute()
        assertTrue(tv is SideMenuRoute.ChannelList)
        assertEquals("tv", tv!!.iconName)
        Config.brand = Config.Brand.RTS
        // Under RTS the same URI routes to LiveTv, and iconName defaults to "".
        assertTrue("services://tv".getSideMenuRoute() is SideMenuRoute.LiveTv)
        assertEquals("", "services://tv".getSideMenuRoute()!!.iconName)
        assertTrue("services://reminders".getSideMenuRoute() is SideMenuRoute.Reminders)
        assertTrue("services://packages".getSideMenuRoute() is SideMenuRoute.Packages)
        assertTrue("services://logout".getSideMenuRoute() is SideMenuRoute.Logout)
        // The scheme checks look for a contained string, and settings is checked before vod, so
        // the settings URI in the query wins.
        assertTrue("services://vod?next=services://settings".getSideMenuRoute() is SideMenuRoute.Settings)
        // Without a category parameter, Vod falls back to "2".
        assertEquals("2", ("services://vod".getSideMenuRoute() as SideMenuRoute.Vod).categoryId)
        assertEquals("7", ("services://vod?category=7".getSideMenuRoute() as SideMenuRoute.Vod).categoryId)
        assertEquals("2", ("services://music?x=services://vod".getSideMenuRoute() as SideMenuRoute.PGP).categoryId)
        assertNull("menu://home".getSideMenuRoute())
    }

    @Test
    fun configMissingKeysTakeDefaultsExplicitNullStays() {
        val adapter = JsonUtil.moshi.adapter(UserConfigData::class.java)
        val empty = adapter.fromJson("{}")!!
        // Missing keys take their defaults, and defaultLanguage has no default, so it is null.
        assertEquals(listOf("", 0, "0", "0", null), listOf(empty.uuid, empty.applicationId, empty.vodConcurrencyHelper, empty.applicationStartFromSmallestBitrate, empty.defaultLanguage))
        // An explicit null is kept for a nullable field.
        assertNull(adapter.fromJson("""{"vod_concurrency_helper":null}""")!!.vodConcurrencyHelper)
        // An explicit null for the non-null uuid throws JsonDataException.
        assertTrue(runCatching { adapter.fromJson("""{"uuid":null}""") }.exceptionOrNull() is JsonDataException)
    }

    @Test
    fun sideMenuParcelRoundTripAndNullTargetThrows() {
        // A null id survives the round trip.
        val menu = item(null, "17", "services://tv")
        val parcel = Parcel.obtain()
        menu.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(menu, UserSideMenu.createFromParcel(parcel))
        parcel.setDataPosition(0)
        // The parcel is overwritten with seven strings whose third, the target, is null; reading
        // them back must fail.
        listOf("1", "17", null, "u", "t", null, "l").forEach { parcel.writeString(it) }
        parcel.setDataPosition(0)
        assertTrue(runCatching { UserSideMenu.createFromParcel(parcel) }.isFailure)
    }
}
