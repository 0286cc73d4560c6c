/*
 * Common type for a catalog row's item adapters, so the catalog can set a click listener on any of
 * them and push it a new item list.
 */
package co.quarevio.spectartv.ui.vod.adapter

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.data.model.VodRowItem

/** The child adapter of one catalog row. */
abstract class BaseVodRowItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun setClickListener(mClickListener: VodCatalogClickListener)
    abstract fun notifyDataChange(videoList: List<VodRowItem>?)
}
