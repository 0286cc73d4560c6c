/*
 * Adapts one catalog row's items into poster tiles, each bound in row mode rather than show-all
 * mode. Every position reports the view type given to the constructor. Taps go to clickCallback,
 * which setClickListener replaces with a listener's onVideoClicked, and notifyDataChange swaps in
 * a whole new list.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.size

/** The movie brands' row: every item is a poster tile. */
class MovieMixVodVideoAdapter(
    private var videoList: List<VodRowItem>? = null,
    private val viewType: Int,
    private var clickCallback: ((video: VodRowItem, isItemLocked: Boolean) -> Unit)? = null
) : BaseVodRowItemAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MovieMixVodVideoViewHolder(parent.inflate(R.layout.video_portrait_in_vod_item_layout))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list or a null item binds nothing.
        videoList?.get(position)?.let { (holder as MovieMixVodVideoViewHolder).bindView(it, false, clickCallback) }
    }

    override fun getItemCount() = videoList.size()

    /**
     * Every position reports the same type.
     */
    override fun getItemViewType(position: Int) = viewType

    override fun setClickListener(mClickListener: VodCatalogClickListener) {
        // Replaces any callback passed to the constructor.
        clickCallback = mClickListener::onVideoClicked
    }

    override fun notifyDataChange(videoList: List<VodRowItem>?) {
        // Replaces the whole list and redraws every tile.
        this.videoList = videoList
        notifyDataSetChanged()
    }
}
