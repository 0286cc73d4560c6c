/*
 * Shows a list of VOD row items in a RecyclerView and chooses one of three layouts for each item.
 * getItemViewType picks a layout code from the Config flags, the item's type and the template.
 * onCreateViewHolder maps that code to a holder and layout, and onBindViewHolder binds by holder
 * class. notifyDataChanged swaps in a new list and redraws every row.
 */
package co.quarevio.spectartv.ui.showall.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VideoType
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.size
import co.quarevio.spectartv.ui.showall.adapter.VodShowAllAdapter.ShowAllViewType.HORIZONTAL
import co.quarevio.spectartv.ui.showall.adapter.VodShowAllAdapter.ShowAllViewType.MOVIE_PORTRAIT
import co.quarevio.spectartv.ui.showall.adapter.VodShowAllAdapter.ShowAllViewType.PORTRAIT
import co.quarevio.spectartv.ui.vod.adapter.MovieMixVodVideoViewHolder
import co.quarevio.spectartv.ui.vod.adapter.VodVideoViewHolder
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.Config.isMKSVOD
import co.quarevio.spectartv.utils.Config.isMoviemix
import co.quarevio.spectartv.utils.Config.isPortraitTemplate
import co.quarevio.spectartv.utils.Config.isRTSSVOD
import co.quarevio.spectartv.utils.Config.isTouch

class VodShowAllAdapter(
    private var templateId: String? = null,
    private var videoList: MutableList<VodRowItem?>? = null,
    private var clickCallback: ((VodRowItem, Boolean) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes are returned by getItemViewType and read back in onCreateViewHolder, where any
     * code other than 1 or 2 falls to the horizontal layout.
     */
    enum class ShowAllViewType(val viewType: Int) {
        MOVIE_PORTRAIT(1), PORTRAIT(2), HORIZONTAL(3);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == MOVIE_PORTRAIT.viewType) {
            return MovieMixVodVideoViewHolder(parent.inflate(R.layout.moviemix_video_portrait_show_all_item_layout))
        } else if (viewType == PORTRAIT.viewType) {
            return VodVideoViewHolder(parent.inflate(R.layout.video_portrait_show_all_item_layout))
        } else {
            return VodVideoViewHolder(parent.inflate(R.layout.video_show_all_item_layout))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding goes by the holder's class, not the view type, so PORTRAIT and HORIZONTAL both
        // go through VodVideoViewHolder; null items are skipped.
        if (holder is MovieMixVodVideoViewHolder) {
            videoList?.get(position)?.let {
                holder.bindView(it, true, clickCallback)
            }
        } else if (holder is VodVideoViewHolder) {
            videoList?.get(position)?.let {
                // templateId is parsed as an Int, with 1 used when it is null; a non-numeric id
                // makes toInt throw NumberFormatException.
                holder.bindView(it, templateId?.toInt() ?: 1, clickCallback)
            }
        }
    }

    private fun isVodPortrait(): Boolean {
        return isPortraitTemplate(templateId)
    }

    override fun getItemViewType(position: Int): Int {
        // A null list or null item gives a null videoType, so it counts as non-EPG.
        val isEpg = videoList?.get(position)?.videoType == VideoType.EPG
        // Order matters: the three app flags force the movie portrait layout even for EPG items,
        // then the EPG check applies only to Touch and DigitAlb, and the rest fall to the template
        // check. For example, an EPG item on Touch with a portrait template gets PORTRAIT.
        return if (isMoviemix() || isMKSVOD() || isRTSSVOD()) {
            MOVIE_PORTRAIT.viewType
        } else if (!isEpg && (isTouch() || Config.isDigitAlb())) {
            // Non-EPG items on Touch / DigitAlb use the movie portrait layout
            MOVIE_PORTRAIT.viewType
        } else {
            if (isVodPortrait()) PORTRAIT.viewType else HORIZONTAL.viewType
        }
    }

    override fun getItemCount(): Int {
        return videoList.size()
    }

    fun notifyDataChanged(videoList: MutableList<VodRowItem?>?) {
        this.videoList = videoList
        // No diff is computed between the old and new lists, so every row is rebound.
        notifyDataSetChanged()
    }
}
