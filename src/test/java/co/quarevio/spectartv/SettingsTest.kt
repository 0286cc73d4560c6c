/*
 * Robolectric tests of the settings, packages, active-devices and activation screens, reached
 * through the side menu. Each test logs in, opens a screen with menu(), and acts through taps that
 * wait out the 600 ms click guard. Results are checked on screen and in the profile that
 * repository() keeps, which the app updates after each save. The h1600dp qualifier gives a screen
 * tall enough for both settings sections to be laid out.
 */
package co.quarevio.spectartv

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.ui.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer

/** Settings, active devices, TV activation, packages (a tall screen shows both settings sections). */
@Config(qualifiers = "h1600dp")
class SettingsTest : AppTest() {

    private fun MainActivity.menu(title: String, destination: Int) {
        // Waits until the side menu has rows; each row is a TextView matched by exact title, and
        // first throws if no title matches.
        val list = until { findViewById<RecyclerView>(R.id.sideMenuList).takeIf { it.childCount > 0 } }
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        waitFor(destination)
    }

    private fun open(title: String = "Settings", destination: Int = R.id.settingsFragment): MainActivity {
        login()
        return start().apply { waitFor(R.id.channelListFragment); menu(title, destination) }
    }

    /** Waits out the 600 ms of setOnSafeClickListener, then clicks. */
    private fun MainActivity.tap(id: Int) = until { findViewById<View>(id) }.run { Thread.sleep(600); performClick() }

    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Only an AlertDialog that is showing counts; anything else makes the block yield null, so the
     * wait goes on.
     */
    private fun dialog(): AlertDialog = until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    private fun dialogTexts() = texts(dialog().window!!.decorView)

    /**
     * Only sets the text; the tests press no button afterwards and expect the PIN to take effect.
     */
    private fun pin(code: String) = dialog().findViewById<EditText>(R.id.textInput).setText(code)

    private fun profile() = repository().getUserProfileData()!!

    @Test
    fun settingsShowProfileAndSaveChanges() {
        val a = open()
        assertTrue(texts(a.window.decorView).containsAll(listOf("Settings", "Dana Demo", "Basic TV, Sport Plus", "Language (English)", "Subtitles (English)", "Audio (English)", "1.1.1")))
        // Switching notifications off is saved to the profile as pushNotifications "0".
        a.findViewById<SwitchCompat>(R.id.notification).performClick()
        until { profile().pushNotifications.takeIf { it == "0" } }
        a.tap(R.id.languageHolder)
        // The second list entry is German, saved as "de" and shown as "Language (Deutsch)".
        dialog().listView.performItemClick(null, 1, 1)
        until { text(a, R.id.languageLabel).takeIf { it == "Language (Deutsch)" } }
        assertEquals("de", profile().applicationLanguage)
    }

    @Test
    fun packagesShowPackagesAndExpiry() {
        val a = open("Packages", R.id.subscriptionStateFragment)
        assertEquals("Basic TV, Sport Plus", text(a, R.id.packages))
        assertEquals("31.12.2030", text(a, R.id.expirationDate))
    }

    @Test
    fun parentalSwitchNeedsRightPinAndEnablingSetsStrictestRating() {
        val a = open()
        val switch = a.findViewById<SwitchCompat>(R.id.parentalControlSwitch)
        a.tap(R.id.parentalControlSwitchHolder)
        // A wrong PIN leaves the switch as it was.
        pin("0000")
        until { texts(a.window.decorView).takeIf { "Wrong PIN" in it } }
        assertTrue(switch.isChecked)
        a.tap(R.id.parentalControlSwitchHolder)
        // The right PIN turns the switch off: adultEnable becomes "1" and the rating row hides.
        pin("1234")
        until { profile().adultEnable.takeIf { it == "1" } }
        until { a.findViewById<View>(R.id.ratingHolder).takeIf { !it.isShown } }
        assertTrue(!switch.isChecked)
        // Turning it back on sets rating "18" and adultEnable "0", so a checked switch goes with
        // adultEnable "0".
        a.tap(R.id.parentalControlSwitchHolder)
        pin("1234")
        until { profile().rating.takeIf { it == "18" } }
        assertEquals("Rating (18)", text(a, R.id.ratingText))
        assertTrue(switch.isChecked && profile().adultEnable == "0")
    }

    @Test
    fun activeDevicesMarkThisOneAndRemoveOnlyOthers() {
        val a = open()
        a.tap(R.id.activeDeviceListHolder)
        a.waitFor(R.id.activeDeviceFragment)
        // Two devices are expected: the one this login registered and one other.
        val list = until { a.findViewById<RecyclerView>(R.id.activeDeviceList).takeIf { it.childCount == 2 } }
        val row = { name: String -> (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) } }
        val own = row("Android device").findViewById<ImageView>(R.id.removeIcon)
        // This device's row shows ic_active instead of a remove icon.
        assertEquals(R.drawable.ic_active, shadowOf(own.drawable).createdFromResId)
        val before = ShadowDialog.getLatestDialog()
        Thread.sleep(600)
        own.performClick()
        // Clicking this device's icon after the click guard opened no dialog, because the latest
        // dialog is the same instance.
        assertSame(before, ShadowDialog.getLatestDialog())
        row("Living room TV").findViewById<View>(R.id.removeIcon).performClick()
        // The other device is removed only after its confirmation dialog is accepted.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { list.takeIf { it.childCount == 1 } }
        // Only this device remains on the server.
        assertEquals(listOf("Android device"), runBlocking { repository().deviceList() }.body()!!.map { it.deviceModel?.name })
    }

    @Test
    fun activationBranches() {
        val a = open()
        a.tap(R.id.activateDeviceHolder)
        a.waitFor(R.id.activateDeviceFragment)
        a.tap(R.id.activeDeviceButton)
        // An empty code gives an "Error" dialog before any request.
        assertTrue("Error" in dialogTexts())
        val code = a.findViewById<EditText>(R.id.activeDeviceNumber)
        code.setText("9999")
        a.tap(R.id.activeDeviceButton)
        // For an unknown code, the dialog shows the server's message.
        until { dialogTexts().takeIf { "The activation code is not valid" in it } }
        StubServer.stop()
        code.setText("1234")
        a.tap(R.id.activeDeviceButton)
        // With the server down, the dialog offers Retry.
        val retry = until { dialog().getButton(AlertDialog.BUTTON_POSITIVE).takeIf { it.text == "Retry" } }
        // start calls reset, which reloads the seed and clears all sessions, so login() is needed
        // before the retry can succeed.
        StubServer.start(8089)
        login()
        retry.performClick()
        until { dialogTexts().takeIf { "Device activated" in it } }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        a.waitFor(R.id.settingsFragment)
        a.tap(R.id.activateDeviceHolder)
        a.waitFor(R.id.activateDeviceFragment)
        a.findViewById<EditText>(R.id.activeDeviceNumber).setText("5678")
        a.tap(R.id.activeDeviceButton)
        // This dialog text is not the stub's message for a full device list.
        until { dialogTexts().takeIf { "Nije dozvoljeno aktivirati više uređaja!" in it } }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        a.waitFor(R.id.settingsFragment)
        // Three devices: the two from before plus the activated TV.
        assertEquals(3, runBlocking { repository().deviceList() }.body()!!.size)
    }

    @Test
    fun captionAndAudioPickersShowConfigNames() {
        // The profile's audio language is set to a code the pickers do not name before the screen
        // opens.
        runBlocking { login(); repository().updateProfile(mapOf("audio_language" to "xx")) }
        val a = open()
        // An unnamed code leaves only "Audio " as the label.
        assertEquals("Audio ", text(a, R.id.audioLanguageLabel))
        a.tap(R.id.audioLanguageHolder)
        dialog().listView.performItemClick(null, 1, 1)
        until { text(a, R.id.audioLanguageLabel).takeIf { it == "Audio (German)" } }
        a.tap(R.id.captionLanguageHolder)
        // Caption entry 0 is Off, saved as "off".
        dialog().listView.performItemClick(null, 0, 0)
        until { text(a, R.id.captionLanguageLabel).takeIf { it == "Subtitles (Off)" } }
        assertEquals("off" to "de", profile().captionLanguage to profile().audioLanguage)
    }
}
