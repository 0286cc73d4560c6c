package co.quarevio.spectartv.ui.vod.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.size
import co.quarevio.spectartv.ui.channels.ChannelItemViewHolder

/**
 * All rows share the one viewType given here, and it also picks which image URL the holder loads.
 */
class VodVideoAdapter(
    private var videoList: List<VodRowItem>? = null,
    private var viewType: Int,
    private var clickCallback: ((video: VodRowItem, isItemLocked: Boolean) -> Unit)? = null
) : BaseVodRowItemAdapter() {

    /**
     * CHANNEL gets the channel row layout, VOD_PORTRAIT the portrait layout, and any other id
     * falls back to the landscape video layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            VodType.CHANNEL.id -> {
                view = parent.inflate(R.layout.channel_list_item_layout)
                ChannelItemViewHolder(view)
            }
            VodType.VOD_PORTRAIT.id -> {
                view = parent.inflate(R.layout.video_portrait_in_vod_item_layout)
                VodVideoViewHolder(view)

            }
            else -> {
                view = parent.inflate(R.layout.video_in_vod_item_layout)
                VodVideoViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelItemViewHolder) {
            this.videoList?.get(position)?.let { holder.bindView(it, this.clickCallback) }
        } else if (holder is VodVideoViewHolder) {
            this.videoList?.get(position)?.let {
                // The adapter's viewType is passed on so the holder loads the cover image for
                // portrait rows and the landscape image otherwise.
                holder.bindView(it,viewType, this.clickCallback)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.videoList.size()
    }

    /**
     * This replaces any callback given in the constructor.
     */
    override fun setClickListener(mClickListener: VodCatalogClickListener) {
        clickCallback = { video, isItemLocked ->
            mClickListener.onVideoClicked(video, isItemLocked)
        }
    }

    /**
     * The type ignores position, so every item in this adapter uses the same holder and layout.
     */
    override fun getItemViewType(position: Int): Int {
        return this.viewType
    }

    /**
     * A null list is accepted, and the whole list is rebound.
     */
    override fun notifyDataChange(videoList: List<VodRowItem>?) {
        this.videoList = videoList
        notifyDataSetChanged()
    }
}
