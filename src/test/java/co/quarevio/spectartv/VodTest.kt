/*
 * Robolectric tests of the VOD catalog, the PGP screen, show all and seasons, reached by side-menu
 * position. at() scrolls a RecyclerView to a position and waits for its view holder; started()
 * consumes the next started activity and reads one extra from it. rowAndItemRules builds the
 * adapters directly from hand-made rows, to check view types, the show-all button, locking and
 * watched progress without the server.
 */
package co.quarevio.spectartv

import android.view.View
import android.widget.TextView
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.data.model.VideoType
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.ui.activities.MainActivity
import co.quarevio.spectartv.ui.showall.adapter.VodShowAllAdapter
import co.quarevio.spectartv.ui.vod.adapter.MovieMixVodVideoAdapter
import co.quarevio.spectartv.ui.vod.adapter.VodCatalogListAdapter
import co.quarevio.spectartv.ui.vod.adapter.VodVideoAdapter
import co.quarevio.spectartv.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The VOD catalog, show all and seasons. */
class VodTest : AppTest() {

    private fun RecyclerView.at(position: Int): View {
        scrollToPosition(position)
        // The scroll comes first so that a holder for this position gets bound; the wait covers
        // layout.
        return until { findViewHolderForAdapterPosition(position) }.itemView
    }

    private fun View.list(id: Int = R.id.videoList) = findViewById<RecyclerView>(id)

    private fun MainActivity.menu(position: Int, destination: Int): RecyclerView {
        list(R.id.sideMenuList).at(position).performClick()
        waitFor(destination)
        // The catalog's vodList is returned only once an adapter is set.
        return list(R.id.vodList).apply { until<Any> { adapter } }
    }

    private fun MainActivity.list(id: Int) = window.decorView.list(id)

    /**
     * nextStartedActivity is consumed by the read, and the result is null when nothing was
     * started.
     */
    private fun MainActivity.started(extra: String) = shadowOf(this).nextStartedActivity?.getStringExtra(extra)

    private fun pin(pin: String) = until { ShadowDialog.getLatestDialog() }.findViewById<EditText>(R.id.textInput).setText(pin)

    private fun vod(): MainActivity {
        login()
        return start().apply { waitFor(R.id.channelListFragment) }
    }

    @Test
    fun catalogFromMenuOpensItemsByType() {
        val activity = vod()
        // Menu position 2 is the PGP screen, and the first text of its first tile is the title.
        assertEquals("Live at the Arena", texts(activity.menu(2, R.id.pgpFragment).at(0))[0])
        val rows = activity.menu(1, R.id.vodFragment)
        (rows.at(1) as RecyclerView).at(0).findViewById<View>(R.id.channelHolder).performClick()
        assertEquals("1", activity.started("channelId"))
        // Item 3 of row 3 is locked, and PIN 1234 lets it play as "f4".
        val locked = rows.at(3).list().at(3)
        assertTrue(locked.findViewById<View>(R.id.lockedImage).isShown)
        locked.performClick()
        pin("1234")
        assertEquals("f4", until { activity.started("vodId") })
        rows.at(2).list().at(0).performClick()
        activity.waitFor(R.id.programDetailsFragment)
        until { activity.findViewById<TextView>(R.id.eventTitle).text.ifEmpty { null } }
    }

    @Test
    fun showAllListsRowAndAsksPinForLocked() {
        val activity = vod()
        activity.menu(1, R.id.vodFragment).at(3).findViewById<View>(R.id.showAllButton).performClick()
        activity.waitFor(R.id.showAllFragment)
        val grid = activity.list(R.id.showAllList)
        until { grid.adapter?.itemCount?.takeIf { it == 4 } }
        assertEquals(listOf("12", "The Long Road", "0", "Deep Blue", "7", "Harbour Lights", "18"), texts(grid))
        // Item 3 is locked, so a wrong PIN starts nothing.
        grid.at(3).performClick()
        pin("0000")
        until { texts(activity.window.decorView).takeIf { "Wrong PIN" in it } }
        assertNull(activity.started("vodId"))
        // Item 2 is not locked and plays without a PIN.
        grid.at(2).performClick()
        assertEquals("f3", activity.started("vodId"))
    }

    @Test
    fun seasonsListEpisodesAndPlay() {
        val activity = vod()
        activity.menu(1, R.id.vodFragment).at(4).list().at(0).performClick()
        activity.waitFor(R.id.seasonFragment)
        val episodes = activity.list(R.id.episodeList)
        val first = episodes.at(0)
        assertEquals(listOf("Episode 1", "Pilot", "45 min", "A body at the docks."), texts(first))
        // The first episode's progress shows as full.
        assertEquals(100, first.findViewById<ProgressBar>(R.id.watchedProgress).progress)
        episodes.at(1).performClick()
        assertEquals("e12", activity.started("vodId"))
    }

    private fun item(id: String, type: VideoType = VideoType.VOD, rating: String? = null, channel: String? = null, progress: String? = null) =
        VodRowItem(id, id, type, currentProgress = progress, maxOffset = "100", parentalRating = rating, channelRating = channel)

    @Test
    fun rowAndItemRules() {
        val activity = vod()
        val films = listOf(item("a", rating = "0", channel = "16", progress = "96"), item("b", rating = "12", progress = "95"), item("c", rating = "16", channel = "0"))
        val channel = item("ch", VideoType.CHANNEL)
        val rows = listOf(
            VodRowData("1", "1", "h", listOf(channel)), VodRowData("2", "3", "c", listOf(channel) + films),
            VodRowData("3", "3", "p", films), VodRowData("4", "2", "l", films.take(2)), VodRowData("5", "3", "e", emptyList())
        )
        // The list is attached to the activity so that it is laid out and its holders bind.
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.addContentView(list, RecyclerView.LayoutParams(-1, -1))
        list.adapter = VodCatalogListAdapter(rows)
        // header first, then channel by first item, then portrait / landscape by template
        assertEquals(listOf(1, 0, 3, 2, 3), rows.indices.map { list.adapter!!.getItemViewType(it) })
        // show all from 3 items
        assertTrue(list.at(2).findViewById<View>(R.id.showAllButton).isShown)
        // Row 3 holds three films and shows the button; row 4 holds two and hides it.
        assertTrue(!list.at(3).findViewById<View>(R.id.showAllButton).isShown)
        // lock by the higher rating (profile 12); progress over 95% shows as full
        val tiles = list.at(2).list()
        assertTrue(tiles.adapter is VodVideoAdapter)
        // With profile rating 12, film a is rated 0 on a channel rated 16, so the higher 16 locks
        // it; b at 12 stays open; c at 16 is locked.
        assertEquals(listOf(true, false, true), films.indices.map { tiles.at(it).findViewById<View>(R.id.lockedImage).isShown })
        // 96 shows as 100, while 95 stays 95.
        assertEquals(listOf(100, 95), (0..1).map { tiles.at(it).findViewById<ProgressBar>(R.id.watchedProgress).progress })

        // item view types by brand: 1 movie portrait, 2 portrait, 3 landscape
        val epg = item("e", VideoType.EPG)
        fun types(template: String) = VodShowAllAdapter(template, mutableListOf(films[0], epg)).run { (0..1).map { getItemViewType(it) } }
        // Template "3" gives the VOD film 1 and the EPG item 2; template "2" gives 1 and 3.
        assertEquals(listOf(1, 2, 1, 3), types("3") + types("2"))
        Config.brand = Config.Brand.CGT
        // Under CGT, template "2" gives landscape for both.
        assertEquals(listOf(3, 3), types("2"))
        Config.brand = Config.Brand.MOVIEMIX
        assertEquals(listOf(1, 1), types("2"))
        // The adapter is rebuilt under MOVIEMIX because the tile adapter for a row follows the
        // brand at bind time.
        list.adapter = VodCatalogListAdapter(rows)
        assertTrue(list.at(2).list().adapter is MovieMixVodVideoAdapter)
    }
}
