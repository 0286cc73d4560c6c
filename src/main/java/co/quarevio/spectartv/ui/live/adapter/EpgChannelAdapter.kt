/*
 * Adapter for the channel column. Assigning channels replaces the whole list and redraws every
 * row, and EpgChannelItemViewHolder binds each row.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.extensions.inflate

/** The Live TV channel column; onClick gets the channel and whether it is locked. */
class EpgChannelAdapter(private val onClick: (EpgChannel, Boolean) -> Unit) : RecyclerView.Adapter<EpgChannelItemViewHolder>() {

    /**
     * There is no diffing. LiveTvFragment also changes isSelected in place and then calls
     * notifyDataSetChanged itself.
     */
    var channels = listOf<EpgChannel>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EpgChannelItemViewHolder(parent.inflate(R.layout.epg_channel_item_layout))

    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: EpgChannelItemViewHolder, position: Int) =
        holder.bindView(channels[position], onClick)
}
