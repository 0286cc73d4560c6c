/*
 * Feeds a RecyclerView with one row of VOD items, and every item is drawn in the single layout
 * chosen by the viewType given to the constructor. onCreateViewHolder inflates a channel, portrait
 * or default video layout. onBindViewHolder passes the item at that position and the shared click
 * callback to the matching holder. The list and the callback are mutable: notifyDataChange swaps
 * the list and redraws the whole row, and setClickListener replaces any callback given at
 * construction.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.size
import co.quarevio.spectartv.ui.channels.ChannelItemViewHolder

class VodVideoAdapter(
    private var videoList: List<VodRowItem>? = null,
    private var viewType: Int,
    private var clickCallback: ((video: VodRowItem, isItemLocked: Boolean) -> Unit)? = null
) : BaseVodRowItemAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This parameter is whatever getItemViewType returned, which is the constructor's viewType
        // for every position; unknown ids fall through to the landscape video layout.
        return when (viewType) {
            VodType.CHANNEL.id -> {
                ChannelItemViewHolder(parent.inflate(R.layout.channel_list_item_layout))
            }
            VodType.VOD_PORTRAIT.id -> {
                VodVideoViewHolder(parent.inflate(R.layout.video_portrait_in_vod_item_layout))
            }
            else -> {
                VodVideoViewHolder(parent.inflate(R.layout.video_in_vod_item_layout))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelItemViewHolder) {
            videoList?.get(position)?.let { holder.bindView(it, clickCallback) }
        } else if (holder is VodVideoViewHolder) {
            videoList?.get(position)?.let {
                holder.bindView(it, viewType, clickCallback)
            }
        }
    }

    override fun getItemCount(): Int {
        return videoList.size()
    }

    override fun setClickListener(mClickListener: VodCatalogClickListener) {
        clickCallback = { video, isItemLocked ->
            mClickListener.onVideoClicked(video, isItemLocked)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    override fun notifyDataChange(videoList: List<VodRowItem>?) {
        this.videoList = videoList
        notifyDataSetChanged()
    }
}
