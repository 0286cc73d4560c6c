/*
 * Binds one EPG channel row: it copies the model's selected state to the holder, asks
 * LockVideoUtil whether the channel is locked from its adult flag and rating, and in that callback
 * loads the channel logo with Glide (blurred when locked) and shows or hides the lock overlay. The
 * click listener is set inside the same callback, so the caller gets the channel together with the
 * locked value that chose the image. The logo URL is built from the injected UserRepository's
 * baseRepo and the channel id.
 */
package co.quarevio.spectartv.ui.live.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.EpgChannel
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.extensions.hide
import co.quarevio.spectartv.extensions.show
import co.quarevio.spectartv.extensions.toPx
import co.quarevio.spectartv.utils.ImageCompressHelper
import co.quarevio.spectartv.utils.LockVideoUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import org.koin.core.KoinComponent
import org.koin.core.inject

class EpgChannelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {
    /**
     * Resolved lazily from Koin on first access, which is the first logo load in bindView.
     */
    private val userRepository: UserRepository by inject()

    fun bindView(epgChannel: EpgChannel,
                 clickCallback: ((epgChannel: EpgChannel, locked: Boolean) -> Unit)?
    ) {
        // Set on every bind because a recycled holder would otherwise keep the selection of the
        // channel it showed before.
        itemView.findViewById<FrameLayout>(R.id.channelHolder).isSelected = epgChannel.isSelected

        // Everything that depends on the lock state runs only inside this callback, so the image,
        // the overlay and the click listener always agree on one locked value.
        LockVideoUtil().checkIfLocked(epgChannel.isAdult, epgChannel.rating) { locked ->
            // Locked channels get a blurred logo and the lock overlay
            if (locked) {
                itemView.findViewById<ImageView>(R.id.channelImage).let {
                    // The override decodes the logo at 150x60 dp converted to pixels, the same
                    // size as the unlocked branch, before the blur is applied.
                    Glide.with(itemView.context)
                        .load(
                            ImageCompressHelper.getChannelUrl(
                                userRepository.baseRepo,
                                epgChannel.id
                            )
                        )
                        .transform(BlurTransformation())
                        .apply(RequestOptions().override(150.toPx(), 60.toPx()))
                        .into(it)
                }

                itemView.findViewById<View>(R.id.lockedImageOverlay).show()
                itemView.findViewById<ImageView>(R.id.lockedImage).show()
            } else {
                itemView.findViewById<ImageView>(R.id.channelImage).let {
                    Glide.with(itemView.context)
                        .load(
                            ImageCompressHelper.getChannelUrl(
                                userRepository.baseRepo,
                                epgChannel.id
                            )
                        )
                        .apply(RequestOptions().override(150.toPx(), 60.toPx()))
                        .into(it)
                }

                // Both overlay views are hidden explicitly because a recycled holder may still
                // show them from a locked channel.
                itemView.findViewById<View>(R.id.lockedImageOverlay).hide()
                itemView.findViewById<ImageView>(R.id.lockedImage).hide()
            }

            itemView.findViewById<FrameLayout>(R.id.channelHolder).setOnClickListener {
                // The row marks itself selected right away; other rows are not cleared here and
                // only change when rebound from their own isSelected.
                itemView.findViewById<FrameLayout>(R.id.channelHolder).isSelected = true
                clickCallback?.invoke(epgChannel, locked)
            }
        }

        itemView.findViewById<FrameLayout>(R.id.channelHolder).contentDescription = epgChannel.title
    }

}
