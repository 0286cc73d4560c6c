/*
 * Drives the channel list under Robolectric against the stub server: group tabs, row contents,
 * lock indicators, PIN entry, the player launch and search. The helpers find the list on the
 * current pager page, or the search results, then scroll to a row and wait until it is bound.
 * Player launches are read as started-activity intents; only the first test builds the player
 * activity itself.
 */
package co.quarevio.spectartv

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.extensions.formatToTime
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.activities.PiPLivePlayerActivity
import co.quarevio.spectartv.ui.live.adapter.ChannelListAdapter
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Channel list, PIN dialog, player and search. */
class ChannelsTest : AppTest() {

    /**
     * Storing a session first makes the app open on the channel list instead of the login screen.
     */
    private fun channelList(): MainActivity {
        login()
        return start().also { it.waitFor(R.id.channelListFragment) }
    }

    /** The list shown on the current page (or search), once its rows are bound. */
    private fun MainActivity.rows(): RecyclerView = until {
        val pager = findViewById<ViewPager2?>(R.id.viewPager)
        // ViewPager2 keeps its pages in an internal RecyclerView, child 0, and the current page is
        // that page's list. Without a pager, the search screen's list is used.
        val root: View? = (pager?.getChildAt(0) as? RecyclerView)?.layoutManager?.findViewByPosition(pager.currentItem)
            ?: findViewById(R.id.searchResults)
        (root as? RecyclerView)?.takeIf { it.childCount > 0 }
    }

    private fun RecyclerView.row(position: Int): View {
        // Scroll first so the row gets a view holder; rows that are off screen have none.
        scrollToPosition(position)
        return until { findViewHolderForAdapterPosition(position)?.itemView }
    }

    private fun RecyclerView.channel(position: Int) = (adapter as ChannelListAdapter).currentList[position]

    /**
     * Only the newest dialog that is showing counts; an older, dismissed one does not.
     */
    private fun pinDialog(): Dialog = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    /**
     * Appends one digit at a time, so each digit is a separate edit, as typing would be.
     */
    private fun Dialog.type(digits: String) = digits.forEach { findViewById<EditText>(R.id.textInput).append(it.toString()) }

    /**
     * Robolectric removes the intent it returns, so a later call sees only later launches.
     */
    private fun MainActivity.player(): Intent? = shadowOf(this).nextStartedActivity

    private fun MainActivity.waitPlayer(): Intent = until { player() }

    @Test
    fun channelListShowsGroupsAndRowsAndPlaysUnlockedChannel() {
        val activity = channelList()
        val rows = activity.rows()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("All", "News", "Sport", "Music", "Adult"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(6, rows.adapter!!.itemCount)
        val news = rows.row(0)
        val now = rows.channel(0).currentlyPlayingEpg!!
        // A channel with a current programme shows only its start time and its title as texts.
        assertEquals(listOf(now.start.formatToTime(), now.title), texts(news))
        assertTrue(news.findViewById<View>(R.id.watchedProgress).isShown)
        assertTrue(news.findViewById<View>(R.id.channelImage).isShown)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.imageOverVideo, R.id.channelImage).map { rows.row(4).findViewById<View>(it).visibility })
        assertEquals("16", rows.row(3).findViewById<TextView>(R.id.parentalRatingText).text)
        assertTrue(rows.row(5).findViewById<View>(R.id.parentControlHolder).isShown)
        tabs.getTabAt(2)!!.select()
        // The tab switch binds the new page asynchronously, so wait until the shown list starts
        // with channel 3.
        val sport = until { activity.rows().takeIf { it.channel(0).id == "3" } }
        assertEquals(listOf("3", "4"), (sport.adapter as ChannelListAdapter).currentList.map(EpgChannel::id))

        sport.row(0).performClick()
        val intent = activity.waitPlayer()
        assertEquals("3", intent.getStringExtra("channelId"))
        assertEquals("2", intent.getStringExtra("groupIdFilter"))
        assertNull(intent.getStringExtra("programId"))
        val player = Robolectric.buildActivity(PiPLivePlayerActivity::class.java, intent).setup().get()
        val video = player.findViewById<VideoView>(R.id.videoView)
        assertTrue(until { shadowOf(video).videoURIString }.endsWith("/stream/3.mp4"))
        Thread.sleep(600)
        sport.row(0).performClick() // the list's own close broadcast closes the open player
        // until needs a non-null value, so false is turned into null to keep waiting.
        until { player.isFinishing.takeIf { it } }
    }

    @Test
    fun channelArgumentOpensThePlayerOnceNotAgainWhenRecreated() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().waitFor(R.id.channelListFragment)
        controller.get().findNavController(R.id.fragment).navigate(R.id.channelListFragment, bundleOf("channelId" to "3"))
        assertEquals("3", controller.get().waitPlayer().getStringExtra("channelId"))
        // The recreated activity keeps the channelId argument; the player must not start a second
        // time.
        controller.recreate()
        controller.get().rows()
        // Gives any delayed launch 600 ms of looper time before asserting that none happened.
        idle(600)
        assertNull(controller.get().player())
    }

    @Test
    fun pinIndicatorsFollowTypingAndWrongPinShowsSnackbar() {
        val activity = channelList()
        // Row 3 carries a rating lock, so tapping it asks for the PIN.
        activity.rows().row(3).performClick()
        val dialog = pinDialog()
        val dots = listOf(R.id.firstChar, R.id.secondChar, R.id.thirdChar).map { dialog.findViewById<View>(it) }
        for (n in 1..3) {
            dialog.type("9")
            assertEquals(List(3) { it < n }, dots.map { it.visibility == View.VISIBLE })
        }
        // The fourth digit completes the PIN, so the dialog closes, and "9999" is reported as
        // wrong.
        dialog.type("9")
        assertFalse(dialog.isShowing)
        assertTrue(until { texts(activity.window.decorView).takeIf { "Wrong PIN" in it } }.isNotEmpty())
        idle(600)
        assertNull(activity.player())
    }

    @Test
    fun rightPinUnlocksRatingUntilTimerEnds() {
        val activity = channelList()
        // A timer value of "5" makes the unlock expire within the test; the sleep below waits just
        // past 5 s.
        repository().userConfigData = repository().userConfigData!!.copy(restrictionsResetTimerValue = "5")
        activity.rows().row(3).performClick()
        // The right PIN unlocks row 3, while row 5 stays locked.
        pinDialog().type("1234")
        val unlockedAt = System.currentTimeMillis()
        val list = activity.rows()
        assertFalse(list.row(3).findViewById<View>(R.id.parentControlHolder).isShown)
        assertTrue(list.row(5).findViewById<View>(R.id.parentControlHolder).isShown)
        idle(600)
        assertEquals("4", activity.waitPlayer().getStringExtra("channelId"))
        // Sleeps until 5.1 s after the unlock, subtracting the time already spent.
        Thread.sleep(maxOf(0, 5100 - (System.currentTimeMillis() - unlockedAt)))
        val first = ShadowDialog.getLatestDialog()
        list.row(3).performClick()
        // The next tap must open a new PIN dialog, which shows the unlock has expired.
        assertTrue(until { ShadowDialog.getLatestDialog().takeIf { it !== first && it.isShowing } } != null)
    }

    @Test
    fun searchListsMatchingChannelsAndOpensLockedOneWithPin() {
        val activity = channelList()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Retries until the toolbar menu has the search item, then triggers it.
        until { menu.findItem(R.id.searchIcon)?.let { menu.performIdentifierAction(it.itemId, 0) } }
        activity.waitFor(R.id.searchFragment)
        // Upper-case "LATE" finds "Arena Late", so the search ignores case.
        activity.findViewById<EditText>(R.id.searchInput).setText("LATE")
        val rows = until { activity.rows().takeIf { it.adapter!!.itemCount == 1 } }
        assertEquals("Arena Late", rows.channel(0).title)
        rows.row(0).performClick()
        pinDialog().type("1234")
        assertEquals("4", activity.waitPlayer().getStringExtra("channelId"))
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks due in that time, without waiting
     * in real time.
     */
    private fun idle(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))
}
