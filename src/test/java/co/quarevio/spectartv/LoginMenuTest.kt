/*
 * Checks the login form's messages, the side menu and its routes, selection colour, back
 * navigation and logout, and a start whose intent carries a menu item. Each route is read from the
 * arguments of the current back stack entry.
 */
package co.quarevio.spectartv

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.data.model.UserSideMenu
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.utils.Config
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.shadows.ShadowDialog

/** Login, the side menu with logout, and the start from the player's menu. */
class LoginMenuTest : AppTest() {

    /**
     * The string argument of the current destination, or null when there is none.
     */
    private fun MainActivity.arg(name: String) =
        findNavController(R.id.fragment).currentBackStackEntry?.arguments?.getString(name)

    @Test
    fun loginRefusesEmptyAndWrongThenStoresSessionAndShowsLogo() {
        val a = start()
        a.waitFor(R.id.onBoardingFragment)
        val message = a.findViewById<TextView>(R.id.loginMessage)
        fun submit(password: String) {
            a.findViewById<EditText>(R.id.username).setText("demo")
            a.findViewById<EditText>(R.id.password).setText(password)
            a.findViewById<Button>(R.id.loginButton).performClick()
        }
        submit("")
        Thread.sleep(500)
        // An empty form is refused without a server call; until { true } idles the main looper
        // just once.
        until { true }
        assertEquals("Enter your username and password", message.text.toString())
        submit("wrong")
        until { message.text.toString().takeIf { it == "Wrong username or password" } }
        submit("demo123")
        a.waitFor(R.id.channelListFragment)
        // The toolbar logo loads after login, so wait until it has a drawable.
        until { a.findViewById<ImageView>(R.id.toolbarImage).drawable }
        assertTrue(repository().isLoggedIn())
    }

    @Test
    fun menuListsHomeChildrenRoutesEachTapFollowsBackAndLogsOut() {
        login()
        val a = start()
        a.waitFor(R.id.channelListFragment)
        // The seeded reminder's alert, shown now rather than later over the logout dialog.
        until { ShadowDialog.getLatestDialog() }.dismiss()
        val list = a.findViewById<RecyclerView>(R.id.sideMenuList)
        // Menu rows are TextViews; this waits until row i is bound.
        fun row(i: Int) = until { list.findViewHolderForAdapterPosition(i)?.itemView as TextView? }
        assertEquals(
            listOf("Live TV", "Movies", "Music", "Reminders", "Packages", "Settings", "Logout"),
            (0 until list.adapter!!.itemCount).map { row(it).text.toString() }
        )
        val selected = KoinJavaComponent.get(ConfigRepository::class.java).selectedColor
        assertEquals(selected, row(0).currentTextColor)
        fun open(i: Int, destination: Int, arg: String? = null, value: String? = null) {
            row(i).performClick()
            a.waitFor(destination)
            assertEquals(selected, row(i).currentTextColor)
            if (arg != null) assertEquals(value, a.arg(arg))
        }
        // Each item's route passes its category id or its title as an argument.
        open(1, R.id.vodFragment, "categoryId", "2")
        open(2, R.id.pgpFragment, "categoryId", "3")
        open(3, R.id.reminderFragment, "title", "Reminders")
        open(4, R.id.subscriptionStateFragment)
        open(5, R.id.settingsFragment, "title", "Settings")
        // Back returns to Packages and moves the highlight back to its row.
        a.onBackPressed()
        a.waitFor(R.id.subscriptionStateFragment)
        assertEquals(selected, row(4).currentTextColor)
        // Under RTS the Live TV item opens the guide instead of the channel list.
        Config.brand = Config.Brand.RTS
        open(0, R.id.liveTvFragment)

        // The profile is kept so that after logout the old session can be tried again; the server
        // refuses it with 401.
        val profile = repository().getUserProfileData()
        row(6).performClick()
        until { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        a.waitFor(R.id.onBoardingFragment)
        until { if (repository().isLoggedIn()) null else true }
        repository().saveUserProfile(profile)
        assertEquals(401, runBlocking { repository().sideMenuRequest().code() })

        // An item with an unknown services route leaves the app on onboarding.
        a.updateSideMenu(listOf(UserSideMenu("9", "17", "_self", "services://unknown", "X", null, "")), true)
        row(0).performClick()
        until { true }
        assertEquals(R.id.onBoardingFragment, a.destination())
    }

    @Test
    fun startedWithPlayerMenuItemOpensItsScreenWithArguments() {
        login()
        // Starts a fresh activity whose intent carries a menu item; that item's screen opens with
        // arguments taken from its uriid, so category=5 gives categoryId "5".
        fun resume(uriid: String, title: String, destination: Int, arg: String, value: String) {
            val item = UserSideMenu("1", "17", "_self", uriid, title, null, "")
            val a = start(Intent().putExtra("user_side_menu_item", item))
            a.waitFor(destination)
            assertEquals(value, a.arg(arg))
        }
        resume("services://vod?category=5", "Movies", R.id.vodFragment, "categoryId", "5")
        resume("services://reminders", "My reminders", R.id.reminderFragment, "title", "My reminders")
    }
}
