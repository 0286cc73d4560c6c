/*
 * Hosts one day's programme list inside an inner RecyclerView. bindView makes the list visible,
 * gives it a vertical LinearLayoutManager and the supplied EpgAdapter, then scrolls to the
 * programme airing now. showProgress starts the spinner and hides the list; bindView shows the
 * list again but leaves the spinner running, so callers must call stopProgress separately.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.isNow
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.ui.widgets.RTSProgressBar

class EpgDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(
        programData: List<EpgProgramme>?,
        epgAdapter: EpgAdapter?
    ) {
        itemView.findViewById<RecyclerView>(R.id.epgProgrammeList).apply {
            show()

            // A fresh layout manager on every bind starts the list at the top, which is why the
            // scroll below is needed.
            layoutManager = LinearLayoutManager(itemView.context)
            adapter = epgAdapter

            checkIfNow(programData) { verticalPosition ->
                if (verticalPosition > 0) {
                    // For example, if the third programme is on now, checkIfNow reports 2 and the
                    // list scrolls there; 0 is skipped because the list already starts at the top.
                    itemView.findViewById<RecyclerView>(R.id.epgProgrammeList).scrollToPosition(verticalPosition)
                }
            }
        }

        Log.d("EpgIssue", "EpgDay bindView")
    }

    // Reports the index of the programme airing now, or 0 if none is
    private fun checkIfNow(programData: List<EpgProgramme>?, callback: (position: Int) -> Unit) {
        // Stops at the first match; programmes without epgAttributes are skipped, and a null or
        // empty list falls through to 0.
        programData?.forEachIndexed { index, epgProgramme ->
            val programmeAttributes = epgProgramme.epgAttributes

            if (programmeAttributes != null && isNow(
                    programmeAttributes.start, programmeAttributes.stop
                )
            ) {
                return callback(index)
            }
        }

        callback(0)
    }

    fun showProgress(programData: List<EpgProgramme>?, adapter: EpgAdapter) {
        itemView.findViewById<RTSProgressBar>(R.id.progressBar).startProgress()
        itemView.findViewById<RecyclerView>(R.id.epgProgrammeList).hide()
    }

    fun stopProgress() {
        itemView.findViewById<RTSProgressBar>(R.id.progressBar).stopProgress()
    }

    fun scrollToItem(position: Int?) {
        // A null position returns without scrolling.
        itemView.findViewById<RecyclerView>(R.id.epgProgrammeList).scrollToPosition(position ?: return)
    }
}
