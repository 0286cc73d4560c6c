/*
 * Covers the live TV guide: the channel column, the pager of day pages, the arguments that pick a
 * channel and a programme, the reminder alert at start, and the parsing of reminder lists. Times
 * are UTC strings measured from now, so the built programmes and reminders fall around the current
 * moment. day() and flush() read the pager's internal RecyclerView to find the shown day's list
 * and to check that it is not resting between two pages.
 */
package co.quarevio.spectartv

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.quarevio.spectartv.data.model.EpgAttributes
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.isNow
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.live.LiveTvViewModel
import co.quarevio.spectartv.ui.live.ReminderListCallback
import co.quarevio.spectartv.ui.live.adapter.EpgAdapter
import co.quarevio.spectartv.ui.live.adapter.EpgDayViewHolder
import co.quarevio.spectartv.utils.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response

/** Live TV / EPG and the reminder alert. */
class LiveTvTest : AppTest() {

    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Gives the UTC time sec seconds from now; at(-60), for example, is one minute ago.
     */
    private fun at(sec: Int) = fmt.format(Date(System.currentTimeMillis() + sec * 1000L))

    private fun MainActivity.column() = findViewById<RecyclerView>(R.id.channelColumn)
    /**
     * A row counts as selected only when it is bound and marked selected; an unbound row gives
     * false.
     */
    private fun MainActivity.selected(row: Int) = column().findViewHolderForAdapterPosition(row)?.itemView?.isSelected == true

    /** The programme list of the shown day page once it has rows, and its first visible row. */
    private fun MainActivity.day(): Pair<RecyclerView, Int> = until {
        val pager = findViewById<ViewPager2>(R.id.epgDays)
        val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
        holder?.itemView?.findViewById<RecyclerView>(R.id.epgProgrammeList)?.takeIf { it.isShown && it.childCount > 0 }
            ?.let { it to (it.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() }
    }

    /** The day pager rests flush on its current page, not between two days. */
    private fun MainActivity.flush() = findViewById<ViewPager2>(R.id.epgDays).let { pager ->
        (pager.getChildAt(0) as RecyclerView).let { it.computeHorizontalScrollOffset() == pager.currentItem * it.width }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h1400dp")
    fun liveTvShowsTodayAtTheProgrammeAiringNowAndArgumentsSelectChannelAndProgramme() {
        login()
        // Under RTS the app opens on Live TV rather than the channel list.
        Config.brand = Config.Brand.RTS
        val activity = start()
        activity.waitFor(R.id.liveTvFragment)
        until { if (activity.column().adapter?.itemCount == 6 && activity.selected(0)) true else null }
        assertTrue(activity.column().findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.lockedImage).isShown)
        val today = runBlocking { repository().epgRequest("1", 0) }.body()!!
        // Index of the programme airing now in channel 1's guide for today, fetched directly.
        val now = today.indexOfFirst { isNow(it.epgAttributes?.start, it.epgAttributes?.stop) }
        val (list, first) = activity.day()
        // Offset -1 lands on page 0, so today is page 1.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.epgDays).currentItem)
        assertTrue(activity.flush())
        // Late in the day the list ends below the programme airing now, so it shows but need not be first.
        assertTrue(now in first..(list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        list.findViewHolderForAdapterPosition(now)!!.itemView.performClick()
        activity.waitFor(R.id.programDetailsFragment)
        val args = activity.findNavController(R.id.fragment).currentBackStackEntry!!.arguments!!
        assertEquals(today[now].epgAttributes, args.getParcelable<EpgProgramme>("epgProgramme")!!.epgAttributes)

        val yesterday = runBlocking { repository().epgRequest("3", -1) }.body()!!
        activity.findNavController(R.id.fragment).navigate(
            HomeNavGraphDirections.toLiveTvFragment().setChannelId("3").setProgramId(yesterday[9].epgAttributes!!.id)
        )
        until { if (activity.selected(2) && activity.findViewById<ViewPager2>(R.id.epgDays).currentItem == 0) true else null }
        until { if (activity.day().second == 9) true else null }
        assertTrue(activity.flush())
        // Tapping another channel returns to today's page.
        activity.column().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { if (activity.selected(1) && activity.findViewById<ViewPager2>(R.id.epgDays).currentItem == 1) true else null }
        activity.day()
        assertTrue(activity.flush())
    }

    @Test
    fun reminderDueSoonAlertsFromStartIsDeletedAndWatchPlaysItsChannelOnce() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.waitFor(R.id.channelListFragment)
        // The reminder is due soon, so its alert shows right at start.
        val dialog = until { ShadowDialog.getLatestDialog() }
        assertTrue(texts(dialog.window!!.decorView).any { "Morning Briefing | Quarevio News" in it })
        // Once the alert is shown, the reminder is gone from the server list.
        until { runBlocking { repository().reminderList() }.body()!!.string().takeIf { "[]" in it } }
        // Watch opens Live TV on the reminder's channel and starts its player.
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        activity.waitFor(R.id.liveTvFragment)
        assertEquals("1", until { shadowOf(activity).nextStartedActivity }.getStringExtra("channelId"))
        until { if (activity.selected(0)) true else null }
        // Back from the player into a recreated activity: Live TV stays on the guide.
        controller.recreate()
        until { if (controller.get().selected(0)) true else null }
        // A second launch must not come within 600 ms of looper time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun reminderListCallbackParsesObjectArrayEmptyDescriptionAndAlertsWithinFiveMinutes() {
        val model = LiveTvViewModel(repository())
        var calls = 0
        // Clearing the last alert makes each feed show only what its own list triggers.
        fun feed(json: String) {
            model.reminderAlert.value = null
            // Each response, parsed or not, calls the callback once, which the calls counter
            // tracks.
            ReminderListCallback({ calls++ }, model)(Response.success(ResponseBody.create(null, json)))
        }
        // Builds one reminder that starts sec seconds from now; a desc of "{}" puts an empty JSON
        // object where the text would be.
        fun r(id: Int, sec: Int, desc: String = "\"d\"") =
            """{"id":$id,"title":"T$id","description":$desc,"start":"${at(sec)}","channel_id":"1","channel_name":"C"}"""

        // A single object is accepted in place of an array, and {} becomes an empty description.
        // 290 s is within five minutes, so it alerts.
        feed("""{"reminder":${r(1, 290, "{}")}}""")
        assertEquals("", model.viewState.reminderList!!.single().description)
        assertEquals(1, model.reminderAlert.value!!.id)

        // The reminders at -10 s and 310 s stay listed, but only id 4, due at 200 s, alerts.
        feed("""{"reminder":[${r(2, -10)},${r(3, 310, "{}")},${r(4, 200)}]}""")
        assertEquals(listOf(2, 3, 4), model.viewState.reminderList!!.map { it.id })
        assertEquals(4, model.reminderAlert.value!!.id)

        // Nothing falls between now and five minutes ahead, so there is no alert.
        feed("""{"reminder":[${r(5, -10)},${r(6, 310)}]}""")
        assertNull(model.reminderAlert.value)

        feed("""{"reminder":[]}""")
        assertEquals(0, model.viewState.reminderList!!.size)
        // Unparseable text still counts, so five feeds give five calls.
        feed("not json")
        assertEquals(5, calls)
    }

    @Test
    fun dayPageScrollsToTheProgrammeAiringNowOrStaysAtTheTop() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun firstShown(nowIndex: Int?): Int {
            val programmes = (0 until 30).map { i ->
                val start = ((i - (nowIndex ?: 40)) * 1800) - 60
                EpgProgramme("P$i", null, EpgAttributes("$i", "1", at(start), at(start + 1800)), null)
            }
            val holder = EpgDayViewHolder(activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).inflate(R.layout.epg_day_layout))
            activity.setContentView(holder.itemView)
            // Binding should scroll to the programme airing now, or stay at the top when none is.
            holder.bindView(programmes, EpgAdapter(programmes) { })
            val list = holder.itemView.findViewById<RecyclerView>(R.id.epgProgrammeList)
            return until { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition().takeIf { list.childCount > 0 } }
        }
        assertEquals(12, firstShown(12))
        assertEquals(0, firstShown(0))
        assertEquals(0, firstShown(null))
    }
}
