/*
 * Binds a catalog row as a banner showing the first video's title and image. The image URL comes
 * from ImageCompressHelper with the repository's baseRepo. The lock decision comes from
 * LockVideoUtil, using the higher of the video's and the channel's ratings. The Glide request is
 * built first but is only started inside the lock callback, so whether to blur is known before
 * loading. The tap passes the same lock state on, and does nothing when clickListener is null.
 */
package co.quarevio.spectartv.ui.vod.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowData
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.vod.adapter.VodCatalogClickListener
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.LockVideoUtil

import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.BlurTransformation

import org.koin.core.KoinComponent
import org.koin.core.inject

/** The catalog's banner: the row's first item, large, blurred when locked. */
class HeaderVodListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val userRepository: UserRepository by inject()

    fun bindView(vodRowData: VodRowData, clickListener: VodCatalogClickListener?) {
        // A null or empty video list returns without touching the views, so a recycled holder
        // keeps what it showed before.
        val video = vodRowData.videoList?.firstOrNull() ?: return
        itemView.findViewById<TextView>(R.id.headerTitle).text = video.title
        val image = itemView.findViewById<ImageView>(R.id.headerImage)
        val request = Glide.with(itemView).load(video.id?.let { ImageCompressHelper.getVodImage(userRepository.baseRepo, it) })

        val parentalRating = LockVideoUtil().takeHigherRating(video.parentalRating, video.channelRating)
        LockVideoUtil().checkIfLocked(video.isAdult ?: false, parentalRating, video.isCatalogAdult) { isItemLocked ->
            (if (isItemLocked) request.transform(BlurTransformation()) else request).into(image)
            itemView.setOnClickListener { clickListener?.onVideoClicked(video, isItemLocked) }
        }
    }
}
