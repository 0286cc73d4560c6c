/*
 * Robolectric tests of the programme details screen, driven by EPG data fetched through
 * repository() for channel "1". The helpers work in one chain: find searches the visible view
 * tree, epg collects three days of programmes, future and past pick one programme from them, and
 * details navigates straight to the screen and reports which of its four buttons show.
 * Config.brand is set per test because it decides which buttons appear. Reminder and watch-list
 * changes are checked twice: on screen through the button's selection, and on the server by
 * reading the lists back through server.
 */
package co.quarevio.spectartv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.data.model.Reminder
import co.quarevio.spectartv.extensions.formatToTime
import co.quarevio.spectartv.extensions.getReminderFromToFormat
import co.quarevio.spectartv.extensions.isAfter
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.activities.PiPLivePlayerActivity
import co.quarevio.spectartv.ui.program_details.ProgramDetailsViewModel
import co.quarevio.spectartv.utils.Config
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Programme details and the reminders screen. */
class ProgramDetailsTest : AppTest() {

    /**
     * Depth-first, pre-order search that returns the first match in child order, or null. A view
     * that is not shown (it or an ancestor is hidden) cuts off its whole subtree, so hidden
     * matches are never returned.
     */
    private fun View.find(check: (View) -> Boolean): View? = when {
        !isShown -> null
        check(this) -> this
        // The sequence is lazy, so the search of the remaining children stops at the first child
        // subtree that yields a match.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(check) }.firstOrNull()
        else -> null
    }

    /**
     * The lookup runs inside until, so it repeats until a matching visible view exists, and then
     * that view is clicked. Unlike toggle, this does not wait out the 600 ms click guard.
     */
    private fun MainActivity.tap(check: (View) -> Boolean) = until { window.decorView.find(check) }.performClick()

    private fun MainActivity.button(id: Int): View = findViewById(id)

    /** Clicks after the 600 ms guard of setOnSafeClickListener, then waits for the selection to flip. */
    private fun View.toggle() {
        // The state is captured before the click so that the wait below looks for a change from
        // it, whichever way the selection started.
        val was = isSelected
        Thread.sleep(600)
        performClick()
        // takeIf turns false into null, so the block yields a value only once the selection has
        // flipped.
        until { (isSelected != was).takeIf { it } }
    }

    /**
     * Day offsets -1, 0 and 1 are flattened in that order, so the list runs from yesterday through
     * tomorrow. The !! throws if any day's response has no body.
     */
    private fun epg(channel: String) = (-1..1).flatMap { runBlocking { repository().epgRequest(channel, it) }.body()!! }
    /**
     * Index 1 skips the earliest upcoming programme across the three days; the fetchReminder test
     * below treats that earliest programme as the seeded reminder's. The call throws if fewer than
     * two programmes start later.
     */
    private fun future() = epg("1").filter { it.epgAttributes?.start.isAfter() }[1]
    /**
     * Takes the latest programme in the three days whose catchup value is "1" (the stub gives that
     * only to ended programmes on catch-up channels). The copy turns on channel catch-up, and the
     * call throws NoSuchElementException if no such programme exists.
     */
    private fun past() = epg("1").last { it.catchup?.value == "1" }.copy(isCatchupForChannelEnabled = true)
    /**
     * A ResponseBody is read as text and any other body goes through toString, so callers test for
     * an id with contains on that text.
     */
    private fun server(call: suspend () -> retrofit2.Response<*>) = runBlocking { call() }.body().let { (it as? okhttp3.ResponseBody)?.string() ?: it.toString() }

    /** Opens the details of p and answers which of play, reminder, watch list and share show. */
    private fun MainActivity.details(p: EpgProgramme, wait: Int? = null): List<Int> {
        // Navigates directly to the details screen, bypassing the programme lists, and passes "s"
        // as the share URL.
        findNavController(R.id.fragment).navigate(HomeNavGraphDirections.toProgramDetailsFragment().setEpgProgramme(p).setShareUrl("s"))
        waitFor(R.id.programDetailsFragment)
        // Some buttons, such as the watch-list button, show only later; passing their id makes the
        // call wait until that button is shown before collecting.
        wait?.let { id -> until { button(id).takeIf { it.isShown } } }
        // The result keeps the fixed order play, reminder, watch list, share and holds only the
        // shown buttons, so callers can compare whole ordered lists.
        return listOf(R.id.playIcon, R.id.myReminderButton, R.id.myContentButton, R.id.shareButton).filter { button(it).isShown }
    }

    @Test
    fun liveTvProgrammeOpensDetailsWhereReminderIsCreatedAndDeleted() {
        // Under RTS the reminder and share buttons show for an upcoming programme (see
        // buttonsFollowTimeCatchupAndBrand).
        Config.brand = Config.Brand.RTS
        login()
        val p = future()
        val a = start()
        a.waitFor(R.id.liveTvFragment)
        // Near midnight UTC the programme airs on tomorrow's page.
        val page = (0..1).first { d -> runBlocking { repository().epgRequest("1", d) }.body()!!.contains(p) } + 1
        // page is the day offset plus one, which puts day 0 on page 1 and day 1 on page 2.
        val pager = a.findViewById<ViewPager2>(R.id.epgDays)
        // setCurrentItem runs again on every retry, and the row is matched by its exact texts:
        // start time, then title.
        until {
            pager.setCurrentItem(page, false)
            a.window.decorView.find { texts(it) == listOf(p.epgAttributes?.start?.formatToTime(), p.title) }
        }.performClick()
        a.waitFor(R.id.programDetailsFragment)
        val a1 = p.epgAttributes!!
        // The details show exactly the title, the start-to-stop range and the description, in that
        // order, with no other visible text.
        assertEquals(listOf(p.title, a1.start.getReminderFromToFormat(a1.stop), p.desc), texts(a.window.decorView))
        val bell = a.button(R.id.myReminderButton)
        // The first toggle creates the reminder and the second deletes it; each step is confirmed
        // by the programme id's presence in the server's list.
        bell.toggle()
        assertTrue(server { repository().reminderList() }.contains(a1.id!!))
        bell.toggle()
        assertFalse(server { repository().reminderList() }.contains(a1.id!!))
        a.button(R.id.shareButton).performClick()
        // Share starts a chooser; the actual share intent travels in its EXTRA_INTENT, and that
        // intent's EXTRA_TEXT holds the URL.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("https://spectartv.example/share/?program_id=" + a1.id, shared)
        var result: Bundle? = null
        // The listener goes on the child manager of the fragment in R.id.fragment, with the
        // activity as lifecycle owner. It must be registered before back is pressed, or the result
        // sent on leaving would be missed.
        a.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager
            .setFragmentResultListener("PROGRAM_DETAILS_TO_BACK", a) { _, b -> result = b }
        a.button(R.id.backButton).performClick()
        a.waitFor(R.id.liveTvFragment)
        // The programme handed back carries reminder false because the second toggle removed it.
        assertEquals(false, result!!.getParcelable<EpgProgramme>("reminder")!!.reminder)
    }

    @Test
    fun remindersScreenOpensTheReminderDetailsMarked() {
        login()
        // The seeded reminder starts within 5 minutes, so the start's reminder alert deletes it.
        val p = future()
        // The reminder is created directly on the server for the second upcoming programme, which
        // the comment above says outlives the start alert.
        runBlocking { repository().reminderCreate(p.epgAttributes!!.id!!, "1") }
        val a = start()
        a.waitFor(R.id.channelListFragment)
        // The drawer opens without animation so the Reminders row is laid out at once.
        a.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        a.tap { texts(it) == listOf("Reminders") }
        a.waitFor(R.id.reminderFragment)
        Config.brand = Config.Brand.RTS
        // The row is a direct child of a RecyclerView whose first text is the programme title.
        a.tap { it.parent is RecyclerView && texts(it)[0] == p.title }
        a.waitFor(R.id.programDetailsFragment)
        // A selected bell shows that the opened details know the reminder exists.
        until { a.button(R.id.myReminderButton).isSelected.takeIf { it } }
        assertEquals(p.desc, a.findViewById<TextView>(R.id.eventDescription).text)
        // Opened without a share URL: the config's share URL is shared.
        a.button(R.id.shareButton).performClick()
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("https://spectartv.example/share/?program_id=" + p.epgAttributes!!.id, shared)
    }

    @Test
    fun buttonsFollowTimeCatchupAndBrand() {
        login()
        val a = start()
        a.waitFor(R.id.channelListFragment)
        val play = R.id.playIcon
        val bell = R.id.myReminderButton
        // Before any brand is set here, an upcoming programme shows only the reminder, a past
        // catch-up programme only play, and a past one without channel catch-up nothing at all.
        assertEquals(listOf(bell), a.details(future()))
        assertEquals(listOf(play), a.details(past()))
        assertEquals(listOf<Int>(), a.details(past().copy(isCatchupForChannelEnabled = false)))
        Config.brand = Config.Brand.CGT
        assertEquals(listOf<Int>(), a.details(future()))
        assertEquals(listOf(play), a.details(past()))
        Config.brand = Config.Brand.RTS
        // RTS adds share to both cases, and the watch-list button only to the past programme; that
        // button shows late, so the call waits for it.
        assertEquals(listOf(bell, R.id.shareButton), a.details(future()))
        assertEquals(listOf(play, R.id.myContentButton, R.id.shareButton), a.details(past(), R.id.myContentButton))
    }

    @Test
    fun watchListAddsThenRemovesAndPlayStartsTheCatchupInThePlayer() {
        Config.brand = Config.Brand.RTS
        login()
        val p = past()
        val a = start()
        a.waitFor(R.id.liveTvFragment)
        a.details(p, R.id.myContentButton)
        val heart = a.button(R.id.myContentButton)
        // The programme is not yet in the watch list.
        assertFalse(heart.isSelected)
        heart.toggle()
        assertTrue("Added to watch list" in texts(a.window.decorView))
        assertTrue(server { repository().userContentList() }.contains(p.epgAttributes!!.id!!))
        // Reopening the details reads the watch-list state afresh, so the heart must come back
        // selected.
        a.details(p, R.id.myContentButton)
        val again = a.button(R.id.myContentButton)
        until { again.isSelected.takeIf { it } }
        again.toggle()
        assertTrue("Removed from watch list" in texts(a.window.decorView))
        assertFalse(server { repository().userContentList() }.contains(p.epgAttributes!!.id!!))
        // Play returns to Live TV and starts the player activity with channel and programme ids.
        a.button(R.id.playIcon).performClick()
        a.waitFor(R.id.liveTvFragment)
        val player = until { shadowOf(a).nextStartedActivity }
        assertEquals(listOf("1", p.epgAttributes!!.id), listOf(player.getStringExtra("channelId"), player.getStringExtra("programId")))
        // The player is built from the captured intent, so its VideoView receives the URL that the
        // stream call returned.
        val video = Robolectric.buildActivity(PiPLivePlayerActivity::class.java, player).setup().get().findViewById<VideoView>(R.id.videoView)
        // The stub's stream route joins channel and programme ids with "_", giving
        // "/stream/1_<programme id>.mp4".
        assertTrue(until { shadowOf(video).videoURIString }.endsWith("/stream/1_${p.epgAttributes!!.id}.mp4"))
    }

    @Test
    fun fetchReminderReadsASingleReminderObjectAndAList() {
        login()
        val vm = ProgramDetailsViewModel(repository())
        val got = mutableListOf<Reminder>()
        // first is the earliest upcoming programme, which the first assertion below expects to
        // match the seeded reminder's programme. With that one reminder on the server, StubServer
        // answers a single object instead of a list and replaces the empty description with {}.
        val first = epg("1").first { it.epgAttributes?.start.isAfter() }.epgAttributes!!.id!!
        vm.fetchReminder(first) { got += it }
        until { got.firstOrNull() }
        // The {} description is read back as an empty string.
        assertEquals("", got[0].description)
        val second = future().epgAttributes!!
        // A second reminder makes StubServer answer a list, which is the other shape fetchReminder
        // must read.
        runBlocking { repository().reminderCreate(second.id!!, second.channel!!) }
        vm.fetchReminder(second.id!!) { got += it }
        until { got.getOrNull(1) }
        // Each callback delivered the reminder of the programme id it was asked for, in call
        // order.
        assertEquals(listOf(first, second.id), got.map { it.programeId })
    }
}
