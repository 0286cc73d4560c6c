/*
 * Adapter over a fixed programme list. Each row shows the formatted start time and the title and
 * forwards taps with its programme. The list cannot change after construction; EpgDayAdapter
 * builds a new instance for each bind instead.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgProgramme
import co.quarevio.spectartv.extensions.formatToTime
import co.quarevio.spectartv.extensions.inflate

/** Programme rows of one EPG day: start time and title. */
class EpgAdapter(
    private val programmes: List<EpgProgramme>,
    private val onClick: (EpgProgramme) -> Unit
) : RecyclerView.Adapter<EpgAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.epg_programme_item_layout))

    override fun getItemCount() = programmes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val programme = programmes[position]
        // A null start leaves the time text empty.
        holder.itemView.findViewById<TextView>(R.id.programmeTime).text = programme.epgAttributes?.start?.formatToTime()
        holder.itemView.findViewById<TextView>(R.id.programmeTitle).text = programme.title
        // The listener is set on every bind, so a recycled row reports the programme it now shows.
        holder.itemView.setOnClickListener { onClick(programme) }
    }
}
