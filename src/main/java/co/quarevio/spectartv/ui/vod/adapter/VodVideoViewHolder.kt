/*
 * Binds one VOD item into a row tile. It builds the poster URL, sets the title and runs the
 * parental lock check, then picks a blurred, darkened or plain image and finally draws the watched
 * progress. The branches depend on static Config flavor checks, so one holder serves several app
 * variants whose layouts may lack some views, which is why several lookups are null-guarded. The
 * repositories are injected through Koin and supply the image base and the accent colour. Because
 * RecyclerView reuses holders, each lock branch shows or hides the overlays, lock icon and rating
 * so that nothing from the previous item remains.
 */
package co.quarevio.spectartv.ui.vod.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VideoType
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.data.repository.ConfigRepository
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.getDateFormat
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.toPx
import co.quarevio.spectartv.utils.Config
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.LockVideoUtil
import co.quarevio.spectartv.utils.VodUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import jp.wasabeef.glide.transformations.BlurTransformation

import org.koin.core.KoinComponent
import org.koin.core.inject

class VodVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    /**
     * Lazy Koin injections, resolved on first use during binding; baseRepo feeds every image URL
     * builder below.
     */
    private val userRepository: UserRepository by inject()
    private val configRepository: ConfigRepository by inject()

    fun bindView(
        vodVideo: VodRowItem,
        viewType: Int,
        clickCallback: ((video: VodRowItem, isItemLocked: Boolean) -> Unit)? = null
    ) {
        // EPG items never count as movie-style, even on the Touch or DigitAlb flavors; this flag
        // later joins the Moviemix, MKSVOD and RTSSVOD checks that decide rating display, blur and
        // title visibility.
        val isMovieType: Boolean = vodVideo.videoType != VideoType.EPG && (Config.isTouch() || Config.isDigitAlb())

        // Stays null when the item has no id, so Glide is given a null model; portrait rows use
        // the cover image and every other view type uses the standard VOD image.
        var url: String? = null
        vodVideo.id?.also {
            url = when (viewType) {
                VodType.VOD_PORTRAIT.id -> {
                    ImageCompressHelper.getVodCoverImage(userRepository.baseRepo, it)
                }
                else -> {
                    ImageCompressHelper.getVodImage(userRepository.baseRepo, it)
                }
            }
        }

        // Ids containing "-1" refer to EPG entries and use the EPG image
        vodVideo.id?.also { id ->
            if (id.contains("-1")) {
                // Overrides the URL picked above; replace strips every "-1" occurrence, so an id
                // of "123-1" asks for the EPG image of "123".
                url = ImageCompressHelper.getEpgUrl(userRepository.baseRepo, id.replace("-1", ""))
            }
        }

        if (Config.isNeon()) {
            // Only layouts that contain a channelImage get the channel logo, loaded at a 50 by 20
            // dp size, with its shadow overlay shown.
            if(itemView.findViewById<ImageView>(R.id.channelImage)!=null)
            {
                itemView.findViewById<ImageView>(R.id.channelImage)
                    .also { it.show() }

                itemView.findViewById<View>(R.id.shadowOverlay)
                    .also { it.show() }

                Glide.with(itemView.context)
                    .load(ImageCompressHelper.getChannelUrl(userRepository.baseRepo, vodVideo.channelId))
                    .apply(
                        RequestOptions().override(
                            50.toPx(),
                            20.toPx()
                        )
                    )
                    .into(
                        itemView.findViewById(R.id.channelImage)
                    )

            }
        }

        // For example, a title of "News" with a start time becomes "News - " followed by the
        // formatted time; other flavors, or a null startTime, keep the bare title.
        val videoTitle = if ((Config.isCgt() || Config.isNeon() || Config.isTouch() || Config.isDigitAlb()) && vodVideo.startTime != null) {
            vodVideo.title + " - " + vodVideo.startTime.getDateFormat()
        } else {
            vodVideo.title
        }

        itemView.findViewById<TextView>(R.id.videoTitle)?.let {
            it.text = videoTitle
        }

        if (Config.isMoviemix() || Config.isMKSVOD() || Config.isRTSSVOD() || isMovieType) {
            itemView.findViewById<TextView>(R.id.parentalRatingText).let {
                it.text = vodVideo.parentalRating
            }
            itemView.findViewById<TextView>(R.id.parentalRatingText).show()
        }

        // The lock decision uses the single rating returned by takeHigherRating for the item and
        // channel ratings, together with the adult flags; a null isAdult counts as not adult.
        val parentalRating = LockVideoUtil().takeHigherRating(vodVideo.parentalRating, vodVideo.channelRating)
        LockVideoUtil().checkIfLocked(
            isAdult = vodVideo.isAdult ?: false,
            parentalRating,
            isCatalogAdult = vodVideo.isCatalogAdult
        ) { isItemLocked ->
            if (isItemLocked) {
                itemView.findViewById<TextView>(R.id.parentalRatingText).let {
                    it.text = vodVideo.parentalRating
                }
                itemView.findViewById<TextView>(R.id.parentalRatingText).show()
                itemView.findViewById<ImageView>(R.id.lockedImage).apply {
                    show()
                }

                itemView.findViewById<TextView>(R.id.videoTitle)?.let {
                    itemView.findViewById<TextView>(R.id.videoTitle).hide()
                }

                // Adult items get the adult icon, and any other locked item gets the padlock.
                if (vodVideo.isAdult == true) {
                    itemView.findViewById<ImageView>(R.id.lockedImage).setImageDrawable(
                            ContextCompat.getDrawable(itemView.context, R.drawable.ic_adult))
                } else {
                    itemView.findViewById<ImageView>(R.id.lockedImage).setImageDrawable(
                            ContextCompat.getDrawable(itemView.context, R.drawable.ic_lock))
                }
                // Movie-style flavors blur the poster; the others keep it sharp but darken it with
                // blackOverlay where the layout has one.
                if (Config.isMoviemix() || Config.isMKSVOD() || Config.isRTSSVOD() || isMovieType) {
                    Glide.with(itemView)
                            .load(url)
                            .transform(BlurTransformation())
                            .into(itemView.findViewById(R.id.image))
                } else {

                    itemView.findViewById<TextView>(R.id.parentalRatingText).let {
                        it.text = vodVideo.parentalRating
                    }
                    itemView.findViewById<TextView>(R.id.parentalRatingText).show()

                    itemView.findViewById<View>(R.id.blackOverlay)?.show()

                    Glide.with(itemView)
                            .load(url)
                            .into(itemView.findViewById((R.id.image)))
                }
            } else {

                // Undoes every locked-state change a recycled holder may still carry before
                // loading the plain poster.
                itemView.findViewById<View>(R.id.blackOverlay)?.hide()
                itemView.findViewById<TextView>(R.id.parentalRatingText).hide()
                itemView.findViewById<ImageView>(R.id.lockedImage).hide()

                Glide.with(itemView)
                        .load(url)
                        .into(itemView.findViewById((R.id.image)))

                // Unlocked movie-style tiles hide the title, while other flavors show it again in
                // case an earlier locked binding hid it.
                if (Config.isMoviemix() || Config.isMKSVOD() || Config.isRTSSVOD() || isMovieType) {
                    itemView.findViewById<TextView>(R.id.videoTitle)?.let {
                        itemView.findViewById<TextView>(R.id.videoTitle).hide()
                    }
                } else
                    itemView.findViewById<TextView>(R.id.videoTitle)?.let {
                        itemView.findViewById<TextView>(R.id.videoTitle).show()
                    }

                // Only the RTS flavor shows the purchase marker, and only for unlocked items.
                if(Config.isRTS())
                {
                    checkIfPurchaseContent(vodVideo.isPurchase ?: false)
                }
            }

            // Set inside the lock callback so that the click reports the same isItemLocked value
            // that drove the display.
            itemView.setOnClickListener {
                clickCallback?.invoke(vodVideo, isItemLocked)
            }
        }

        // Clicks on the poster are forwarded to the row, so they reach whatever listener the lock
        // callback attached.
        itemView.findViewById<ImageView>(R.id.image).setOnClickListener {
            itemView.performClick()
        }

        itemView.findViewById<ImageView>(R.id.image).setContentDescription(vodVideo.title)
        itemView.contentDescription = vodVideo.title

        // Worked case: if getProgressFromOffset gives 97 for the current offset, progressForItem
        // becomes maxOffset and the bar is computed from maxOffset against itself.
        var progressForItem: String? = vodVideo.currentProgress

        // Treat nearly finished items as fully watched
        if (VodUtil.getProgressFromOffset(
                        vodVideo.currentProgress,
                        vodVideo.maxOffset
                ) > 95
        ) {
            progressForItem = vodVideo.maxOffset
        }

        itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.apply {
            // Tints the bar with the configured accent colour on every bind.
            progressTintList = ColorStateList.valueOf(
                    configRepository.selectedColor
            )
        }

        itemView.findViewById<ProgressBar>(R.id.watchedProgress)?.apply {
            progress = VodUtil.getProgressFromOffset(progressForItem, vodVideo.maxOffset)
        }

    }

    /**
     * Hidden for purchased items and shown otherwise, with a null isPurchase treated as not
     * purchased; nothing happens if the layout has no purchaseHolder.
     */
    private fun checkIfPurchaseContent(isPurchase : Boolean){
        if(isPurchase)
            itemView.findViewById<FrameLayout>(R.id.purchaseHolder)?.hide()
        else
            itemView.findViewById<FrameLayout>(R.id.purchaseHolder)?.show()
    }
}
