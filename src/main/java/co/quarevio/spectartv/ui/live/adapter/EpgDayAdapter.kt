/*
 * Day pages for a ViewPager2. Each bind builds a fresh EpgAdapter and either shows progress, when
 * the programmes are null, or shows the list and scrolls to programId's row. LiveTvFragment also
 * calls indexOfProgramme to pick the day to open.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.ui.live.ViewPagerData

/** The Live TV day pages; a page whose programmes are null shows the progress bar. */
class EpgDayAdapter(private val onProgrammeClick: (EpgProgramme) -> Unit) : RecyclerView.Adapter<EpgDayViewHolder>() {

    /**
     * Any assignment redraws every page.
     */
    var pages = listOf<ViewPagerData>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The programme to scroll to, on the page that has it. */
    var programId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EpgDayViewHolder(parent.inflate(R.layout.epg_day_layout))

    override fun getItemCount() = pages.size

    override fun onBindViewHolder(holder: EpgDayViewHolder, position: Int) {
        val programmes = pages[position].programmes
        // An adapter is built even while loading, over an empty list, so the holder always has one
        // to attach.
        val adapter = EpgAdapter(programmes.orEmpty(), onProgrammeClick)
        if (programmes == null) {
            holder.showProgress(null, adapter)
        } else {
            holder.stopProgress()
            holder.bindView(programmes, adapter)
            // Passes null when the programme is not on this page.
            holder.scrollToItem(indexOfProgramme(programmes))
        }
    }

    /**
     * Example: with programId "p2" and programmes [p1, p2] the result is 1. With no match, -1
     * becomes null. With programId null, a programme whose id is null would match at 0, and takeIf
     * turns that into null.
     */
    fun indexOfProgramme(programmes: List<EpgProgramme>?) =
        programmes?.indexOfFirst { it.epgAttributes?.id == programId }?.takeIf { programId != null && it >= 0 }
}
