/*
 * Receives catalog taps: either a video with its lock state, or a whole row through onShowAll.
 */
package co.quarevio.spectartv.ui.vod.adapter

import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.model.VodRowItem

interface VodCatalogClickListener {
    fun onVideoClicked(video: VodRowItem, isItemLocked: Boolean)
    fun onShowAll(vodRowData: VodRowData)
}
