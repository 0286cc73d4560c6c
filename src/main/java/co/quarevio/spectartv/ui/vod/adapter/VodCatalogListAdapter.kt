/*
 * Builds a catalog of rows from VodRowData, choosing one of three holders for each row: a header
 * holder, a channel-list holder, or a VodCatalogViewHolder that hosts a horizontal child list.
 * getItemViewType decides the row kind from the row's templateId and the type of its first video,
 * and onCreateViewHolder and onBindViewHolder branch on that kind. For catalog rows, a new child
 * adapter is built on each bind, chosen by the Config build flags, and all catalog rows share one
 * RecycledViewPool. Clicks from the holders and child adapters are routed to the optional
 * VodCatalogClickListener.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VideoType
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.size
import co.quarevio.spectartv.ui.channels.ChannelListViewHolder
import co.quarevio.spectartv.ui.vod.home.HeaderVodListViewHolder
import co.quarevio.spectartv.utils.Config

class VodCatalogListAdapter(
    private var vodListing: List<VodRowData>? = null,
    private val clickListener: VodCatalogClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by the child RecyclerViews of all catalog rows, so item views that scroll out of one
     * row can be reused in another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = if (viewType == VodType.HEADER.id)
        HeaderVodListViewHolder(parent.inflate(R.layout.header_vod_list_layout))
    else if (viewType == VodType.CHANNEL.id) {
        ChannelListViewHolder(parent.inflate(R.layout.channel_list_layout))
    } else {
        // Both VOD and VOD_PORTRAIT rows use this layout. The portrait distinction reaches the
        // child adapter through the item view type passed to getVodAdapter.
        VodCatalogViewHolder(parent.inflate(R.layout.vod_catalog_list_item_layout))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderVodListViewHolder) {
            vodListing?.get(position)?.let { holder.bindView(it, clickListener) }
        } else if (holder is ChannelListViewHolder) {
            vodListing?.get(position)?.let {
                holder.bindView(
                    it.videoList,
                    clickListener
                )
            }
        } else if (holder is VodCatalogViewHolder) {
            vodListing?.get(position)?.let {
                holder.bindView(
                    getVodAdapter(it.videoList, getItemViewType(position), clickListener, it.isEpg),
                    it,
                    clickListener,
                    viewPool
                )
            }
        }
    }

    /**
     * Derived from the hashCode of the row id. A missing row or id gives 0.
     */
    override fun getItemId(position: Int) = vodListing?.get(position)?.id?.hashCode()?.toLong() ?: 0L

    override fun getItemCount() = vodListing.size()

    private fun isLinear(position: Int): Boolean {
        if (!vodListing?.get(position)?.videoList.isNullOrEmpty()) {
            return vodListing?.get(position)?.videoList?.first()?.videoType == VideoType.CHANNEL
        }
        return false
    }

    private fun isEpg(position: Int): Boolean {
        if (!vodListing?.get(position)?.videoList.isNullOrEmpty()) {
            return vodListing?.get(position)?.videoList?.first()?.videoType == VideoType.EPG
        }
        return false
    }

    private fun isHeader(position: Int) = vodListing?.get(position)?.templateId == "1"

    private fun isVodPortrait(position: Int) =
        Config.isPortraitTemplate(vodListing?.get(position)?.templateId)

    /**
     * The checks run in order, so a templateId of "1" makes a header even when its first video is
     * a CHANNEL. A row with an empty list and a non-portrait template falls through to VOD.
     */
    override fun getItemViewType(position: Int) =
        if (isHeader(position)) VodType.HEADER.id else if (isLinear(position)) VodType.CHANNEL.id else if (
            isVodPortrait(position)
        ) VodType.VOD_PORTRAIT.id else VodType.VOD.id

    fun notifyDataChanged(vodListing: List<VodRowData>?) {
        this.vodListing = vodListing
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row except channel rows, header rows included. For rows [header, channel, vod]
     * it notifies indexes 0 and 2.
     */
    fun checkForLastWatchedStatusUpdate() {
        vodListing?.forEachIndexed { index, _ ->
            if (getItemViewType(index) != VodType.CHANNEL.id) {
                notifyItemChanged(index)
            }
        }
    }

    private fun getVodAdapter(
        videoList: List<VodRowItem>?,
        itemViewType: Int,
        clickListener: VodCatalogClickListener? = null,
        isEpg: Boolean = false
    ): BaseVodRowItemAdapter {
        // Moviemix and RTSSVOD builds get MovieMixVodVideoAdapter and all other builds get
        // VodVideoAdapter. Both forward a click with its locked flag to clickListener and drop the
        // click when the listener is null.
        return if (Config.isMoviemix() || Config.isRTSSVOD())
            getMoviemixAdapter(videoList, itemViewType, clickListener)
        else
            getDefaultAdapter(videoList, itemViewType, clickListener)
    }

    private fun getDefaultAdapter(
        videoList: List<VodRowItem>?,
        itemViewType: Int,
        clickListener: VodCatalogClickListener?
    ): BaseVodRowItemAdapter {
        return VodVideoAdapter(
            videoList,
            itemViewType
        ) { video, isItemLocked ->
            clickListener?.onVideoClicked(
                video,
                isItemLocked
            )
        }.apply { hasStableIds() }
    }


    private fun getMoviemixAdapter(
        videoList: List<VodRowItem>?,
        itemViewType: Int,
        clickListener: VodCatalogClickListener?
    ): BaseVodRowItemAdapter {
        return MovieMixVodVideoAdapter(videoList, itemViewType
        ) { video, isItemLocked ->
            clickListener?.onVideoClicked(
                video,
                isItemLocked
            )
        }
    }


}
