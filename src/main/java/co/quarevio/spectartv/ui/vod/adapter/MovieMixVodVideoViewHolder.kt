/*
 * Binds one catalog item to a poster tile. The tile shows a cover URL built from the item id, the
 * item's own parental rating text, a lock state decided by LockVideoUtil and a watched-progress
 * bar. The lock result controls the blur, the lock or adult icon, the title's visibility and the
 * flag passed to the click callback, so a tap reports the same lock state the tile shows. The
 * progress bar is tinted with the configured brand colour.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.LockVideoUtil
import co.quarevio.spectartv.utils.VodUtil

import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.BlurTransformation

import org.koin.core.KoinComponent
import org.koin.core.inject

/** A poster tile with its rating; locked posters are blurred under a lock, titles show in the show-all grid only. */
class MovieMixVodVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    fun bindView(vodVideo: VodRowItem, isShowAll: Boolean, clickCallback: ((VodRowItem, Boolean) -> Unit)?) {
        // An item without an id gives a null URL to Glide.
        val url = vodVideo.id?.let { ImageCompressHelper.getVodCoverImage(userRepository.baseRepo, it) }
        val image = itemView.findViewById<ImageView>(R.id.image)
        val lockedImage = itemView.findViewById<ImageView>(R.id.lockedImage)
        val title = itemView.findViewById<TextView>(R.id.videoTitle)
        title.text = vodVideo.title
        itemView.findViewById<TextView>(R.id.parentalRatingText).apply {
            // Shows only the item's own rating, while locking uses the higher of it and the
            // channel rating.
            text = vodVideo.parentalRating
            show()
        }

        val parentalRating = LockVideoUtil().takeHigherRating(vodVideo.parentalRating, vodVideo.channelRating)
        // The visuals and the click handler are set inside the callback, so both follow the lock
        // verdict it passes.
        LockVideoUtil().checkIfLocked(vodVideo.isAdult ?: false, parentalRating, vodVideo.isCatalogAdult) { isItemLocked ->
            if (isItemLocked) {
                // An adult item gets the adult icon; any other locked item gets the lock.
                lockedImage.setImageResource(if (vodVideo.isAdult == true) R.drawable.ic_adult else R.drawable.ic_lock)
                lockedImage.show()
                Glide.with(itemView).load(url).transform(BlurTransformation()).into(image)
            } else {
                lockedImage.hide()
                Glide.with(itemView).load(url).into(image)
            }
            // Titles appear only in the show-all grid, and only on unlocked items.
            if (isShowAll && !isItemLocked) title.show() else title.hide()
            itemView.setOnClickListener { clickCallback?.invoke(vodVideo, isItemLocked) }
        }

        // Nearly finished items (over 95%) show as fully watched
        var progressForItem = vodVideo.currentProgress
        // When the percentage from the current offset is above 95, the offset is raised to
        // maxOffset.
        if (VodUtil.getProgressFromOffset(progressForItem, vodVideo.maxOffset) > 95) {
            progressForItem = vodVideo.maxOffset
        }
        itemView.findViewById<ProgressBar>(R.id.watchedProgress).apply {
            progressTintList = ColorStateList.valueOf(configRepository.selectedColor)
            // Recomputed from the possibly raised offset, so a nearly finished item draws as fully
            // watched.
            progress = VodUtil.getProgressFromOffset(progressForItem, vodVideo.maxOffset)
        }
    }
}
