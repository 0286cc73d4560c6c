/*
 * Binds one catalog row by casting the item view to RecyclerView and giving it a new channel-type
 * VodVideoAdapter for the list.
 */
package co.quarevio.spectartv.ui.channels

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.ui.vod.adapter.VodCatalogClickListener
import co.quarevio.spectartv.ui.vod.adapter.VodType
import co.quarevio.spectartv.ui.vod.adapter.VodVideoAdapter

/** A catalog row of channel logos; the item view is the horizontal list itself. */
class ChannelListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A fresh adapter is built on every bind, so a recycled row never keeps the previous row's
     * items or listener.
     */
    fun bindView(videoList: List<VodRowItem>?, clickListener: VodCatalogClickListener?) {
        (itemView as RecyclerView).adapter = VodVideoAdapter(videoList, VodType.CHANNEL.id).apply {
            clickListener?.let { setClickListener(it) }
        }
    }
}
