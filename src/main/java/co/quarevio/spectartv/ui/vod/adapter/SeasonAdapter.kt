/*
 * Shows a list of episode rows, filling each one from a VodRowItem: its title, localized episode
 * number, duration, description, a watched-progress bar tinted with the configured colour, and a
 * thumbnail loaded through Glide. The outer adapter holds the list and passes a tap on a row to
 * the onEpisodeClick callback with that row's item. The inner ViewHolder fills the views and reads
 * the adapter's Koin-injected repositories. Callers replace the whole list through
 * notifyItemChange, which makes every visible row rebind.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.getDurationInMinutes
import co.quarevio.spectartv.extensions.inflate
import co.quarevio.spectartv.extensions.setOnSafeClickListener
import co.quarevio.spectartv.extensions.size
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.Localization
import co.quarevio.spectartv.utils.VodUtil

import com.bumptech.glide.Glide

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Koin resolves both repositories lazily on first access, so neither is looked up before the first
 * bind reads it.
 */
class SeasonAdapter(private var videoList: List<VodRowItem>?, private val onEpisodeClick: (VodRowItem) -> Unit) : RecyclerView.Adapter<SeasonAdapter.ViewHolder>(), KoinComponent {
    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    override fun getItemCount() = videoList.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.season_item_page_layout))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list binds nothing. The click listener is set again on every bind, so a recycled
        // holder always reports the item it now shows rather than an earlier one.
        videoList?.get(position)?.let {
            holder.bindView(it)

            holder.itemView.setOnSafeClickListener { _ ->
                onEpisodeClick(it)
            }
        }
    }

    fun notifyItemChange(videoList: List<VodRowItem>?) {
        this.videoList = videoList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(episode: VodRowItem) {
            itemView.findViewById<TextView>(R.id.episodeTitle).text = episode.title
            itemView.findViewById<TextView>(R.id.episodeNumber).text =
                StringBuilder().append(Localization.getByResName("lbl_episode")).append(" ").append(episode.episodeNumber).toString()
            itemView.findViewById<TextView>(R.id.episodeDuration).text = episode.videoDuration?.getDurationInMinutes()
            itemView.findViewById<TextView>(R.id.episodeDescription).text = episode.description

            // Nearly finished episodes show a full progress bar
            var watchedResumePosition = episode.currentProgress
            // When progress exceeds 95, the resume position is replaced by maxOffset and progress
            // is recomputed from maxOffset against maxOffset. For example, 96 turns into the same
            // value a fully watched episode gets.
            val progress = VodUtil.getProgressFromOffset(watchedResumePosition, episode.maxOffset)

            if (progress > 95) {
                watchedResumePosition = episode.maxOffset
            }
            itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.setProgressTintList(ColorStateList.valueOf(configRepository.selectedColor))
            itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.setProgress(VodUtil.getProgressFromOffset(watchedResumePosition, episode.maxOffset))

            // The thumbnail URL is built from userRepository.baseRepo and the episode id, so a row
            // without an id starts no image load.
            episode.id?.let {
                val imageURL = ImageCompressHelper.getVodImage(userRepository.baseRepo, it)
                Glide.with(itemView.context).load(imageURL).into(itemView.findViewById<ImageView>(R.id.episodeImage))
            }
        }
    }
}
