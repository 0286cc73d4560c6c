/*
 * Binds one catalog row: a title, a show-all button and a horizontal RecyclerView whose adapter
 * the parent adapter supplies on every bind. The layout manager is created once per holder. The
 * child adapter, its item list, its click listener and the shared view pool are all set again on
 * each bindView.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.utils.Localization

import org.koin.core.KoinComponent
import org.koin.core.inject

class VodCatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private var childAdapter: BaseVodRowItemAdapter? = null
    private var mVideoList: List<VodRowItem>? = null
    private val configRepository: ConfigRepository by inject()
    private val vodLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        val vodRV = itemView.findViewById<RecyclerView>(R.id.videoList)
        // Lets this nested horizontal list prefetch five items while the outer list scrolls the
        // row into view.
        vodLayoutManager.initialPrefetchItemCount = 5

        vodRV.layoutManager = vodLayoutManager
    }

    fun bindView(
        adapter: BaseVodRowItemAdapter, vodVideoListing: VodRowData,
        clickListener: VodCatalogClickListener?, viewPool: RecyclerView.RecycledViewPool
    ) {
        this.childAdapter = adapter
        itemView.findViewById<RecyclerView>(R.id.videoList).adapter = childAdapter
        this.mVideoList = vodVideoListing.videoList
        clickListener?.let { childAdapter?.setClickListener(it) }
        itemView.findViewById<RecyclerView>(R.id.videoList).let {
            // The child adapter receives a new mutable list built from the row's videos, not the
            // row's own list object.
            childAdapter?.notifyDataChange(mVideoList?.toMutableList())

        }

        itemView.findViewById<TextView>(R.id.title).text = vodVideoListing.vodTitle
        itemView.findViewById<TextView>(R.id.showAllButton).text =
            Localization.getByResName("lbl_epg_prg_updown")
        itemView.findViewById<TextView>(R.id.showAllButton).setOnClickListener {
            clickListener?.onShowAll(vodVideoListing)
        }
        itemView.findViewById<TextView>(R.id.showAllButton)
            .setTextColor(configRepository.selectedColor)

        // The button is hidden for fewer than three videos, with a null list counting as zero: 2
        // videos hide it and 3 show it.
        if ((vodVideoListing.videoList?.size ?: 0) < 3) {
            itemView.findViewById<TextView>(R.id.showAllButton).hide()
        } else {
            itemView.findViewById<TextView>(R.id.showAllButton).show()
        }

        itemView.findViewById<RecyclerView>(R.id.videoList).setRecycledViewPool(viewPool)
    }

}
