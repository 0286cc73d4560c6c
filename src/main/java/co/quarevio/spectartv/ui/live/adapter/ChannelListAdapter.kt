/*
 * Shows one row per channel with its current programme's title, start time, elapsed progress,
 * cover art, channel logo and a parental-lock badge, and reports taps to the listener passed in.
 * ChannelComparator lets ListAdapter diff each submitted list, and onBindViewHolder hands the
 * channel at a position to ChannelViewHolder.bindTo. bindTo reads the user's base repository and
 * selected colour from the two injected repositories to build image URLs and tint the progress
 * bar. Holders are recycled, so bindTo sets every view it touches on each call.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.formatToTime
import co.quarevio.spectartv.extensions.getProgressFromEpgTime
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.toPx
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.LockVideoUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.koin.core.KoinComponent
import org.koin.core.inject

class ChannelListAdapter(
    private val onChannelItemClickedListener: OnChannelItemClickedListener
) : ListAdapter<EpgChannel, ChannelListAdapter.ChannelViewHolder>(ChannelComparator()),
    KoinComponent {

    /**
     * Both repositories are resolved through Koin on first access, which happens during the first
     * bindTo.
     */
    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    interface OnChannelItemClickedListener {
        fun onChannelItemClicked(channel: EpgChannel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(parent.inflate(R.layout.channel_item_layout))
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        getItem(position)?.let { channel ->
            holder.bindTo(channel)
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnSafeClickListener {
                // Looks up the item at click time instead of capturing it at bind, so a recycled
                // holder reports the channel it currently shows, and a row being removed none.
                currentList.getOrNull(adapterPosition)?.let { channel ->
                    onChannelItemClickedListener.onChannelItemClicked(channel)
                }
            }
        }

        /**
         * Prefers the current programme's id and falls back to the channel's liveImage. For
         * example, a channel with no current programme and liveImage "x" yields "x".
         */
        private fun getCoverImageId(epgChannel: EpgChannel): String {
            return epgChannel.currentlyPlayingEpg?.id ?: epgChannel.liveImage
        }

        fun bindTo(channel: EpgChannel) {
            // The tint is reapplied on every bind, so a holder follows the currently selected
            // colour.
            itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.progressTintList =
                ColorStateList.valueOf(configRepository.selectedColor)

            itemView.findViewById<TextView>(R.id.currentEpgTitle).text =
                channel.currentlyPlayingEpg?.title

            val coverImageId = getCoverImageId(channel)
            val baseRepoUrl = userRepository.baseRepo
            // This checks the same condition as getCoverImageId. A programme id is turned into an
            // EPG image URL, while a liveImage value is turned into a channel poster URL.
            val coverImageUrl = if (channel.currentlyPlayingEpg?.id != null) {
                ImageCompressHelper.getEpgUrl(baseRepoUrl, coverImageId)
            } else {
                ImageCompressHelper.getChannelPosterUrl(baseRepoUrl, coverImageId)
            }
            // Audio-only channels show the channel logo over the video area and hide the small
            // logo and both shadow overlays. The other branch reverses each of these, so a
            // recycled holder never keeps the previous channel's layout.
            if (channel.audioOnly) {
                val imageLink = ImageCompressHelper.getChannelUrl(userRepository.baseRepo, channel.id)
                Glide.with(itemView).load(imageLink).into(itemView.findViewById(R.id.imageOverVideo))
                itemView.findViewById<ImageView>(R.id.imageOverVideo).show()
                itemView.findViewById<ImageView>(R.id.channelImage)?.hide()
                itemView.findViewById<View>(R.id.shadowOverlayTop).hide()
                itemView.findViewById<View>(R.id.shadowOverlayBottom).hide()
            } else {
                Glide.with(itemView).load(coverImageUrl).into(itemView.findViewById(R.id.coverImage))
                itemView.findViewById<ImageView>(R.id.imageOverVideo).hide()
                itemView.findViewById<ImageView>(R.id.channelImage)?.show()
                // The logo is decoded at 80 by 32 (converted from dp to px) rather than at the
                // source size.
                Glide.with(itemView.context).load(ImageCompressHelper.getChannelUrl(userRepository.baseRepo, channel.id)).apply(RequestOptions().override(80.toPx(),32.toPx())).into(itemView.findViewById(R.id.channelImage))
                itemView.findViewById<View>(R.id.shadowOverlayTop).show()
                itemView.findViewById<View>(R.id.shadowOverlayBottom).show()
            }

            itemView.findViewById<TextView>(R.id.currentEpgTime).text =
                channel.currentlyPlayingEpg?.start?.formatToTime()

            // The callback sets max before progress, so the progress value is applied against the
            // new range.
            getProgressFromEpgTime(
                channel.currentlyPlayingEpg?.start,
                channel.currentlyPlayingEpg?.stop
            ) { progress, max ->
                itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.let { bar ->
                    bar.max = max
                    bar.progress = progress
                }
            }

            // The progress bar is visible only when there is a current programme with an id.
            if (channel.currentlyPlayingEpg?.id == null) {
                itemView.findViewById<ProgressBar>(R.id.watchedProgress).hide()
            } else {
                itemView.findViewById<ProgressBar>(R.id.watchedProgress).show()
            }

            // When the channel is locked, the rating text is written and shown inside the
            // parental-control holder. Otherwise the whole holder is hidden and the text is left
            // unchanged.
            LockVideoUtil().checkIfLocked(channel.isAdult, channel.rating) { isParentLocked ->
                if (isParentLocked) {
                    itemView.findViewById<TextView>(R.id.parentalRatingText).text = channel.rating
                    itemView.findViewById<TextView>(R.id.parentalRatingText).show()
                    itemView.findViewById<ConstraintLayout>(R.id.parentControlHolder).show()
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.parentControlHolder).hide()
                }
            }

        }

    }

    /**
     * Channels are matched by id, so a changed channel is updated in place rather than removed and
     * reinserted. Their contents are compared with equals.
     */
    class ChannelComparator : DiffUtil.ItemCallback<EpgChannel>() {

        override fun areItemsTheSame(oldItem: EpgChannel, newItem: EpgChannel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: EpgChannel, newItem: EpgChannel): Boolean {
            return oldItem == newItem
        }
    }
}
