/*
 * Binds one channel tile in a list. It builds the channel image URL from the user repository's
 * base value and the item id, then passes the item's adult flag and parental rating to
 * LockVideoUtil. Inside that lock callback it loads either a blurred or a plain image, shows or
 * hides the lock overlay, and sets the tile's click listener so the caller receives both the item
 * and the lock result.
 */
package co.quarevio.spectartv.ui.channels

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.model.VodRowItem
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

class ChannelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val userRepository: UserRepository by inject()

    fun bindView(videoData: VodRowItem, clickCallback: ((VodRowItem, Boolean) -> Unit)?) {
        // The URL is built once, before the lock check, so both branches load the same image; a
        // null id is passed on unchanged.
        val imageUrlRequested = ImageCompressHelper.getChannelUrl(userRepository.baseRepo, videoData.id)

        // A null isAdult counts as false. Every view update and the click listener happen inside
        // this callback, so nothing on the tile changes until the callback runs.
        LockVideoUtil().checkIfLocked(videoData.isAdult ?: false, videoData.parentalRating, false) { isLocked ->
            videoData.id?.let {
                if (isLocked) {
                    // Locked content gets a blurred image behind the lock overlay
                    Glide.with(itemView)
                        .load(imageUrlRequested)
                        .transform(BlurTransformation())
                        .apply(RequestOptions().override(150.toPx(), 60.toPx()))
                        .into(itemView.findViewById(R.id.channelImage))
                    itemView.findViewById<View>(R.id.lockedImageOverlay).show()
                    itemView.findViewById<ImageView>(R.id.lockedImage).show()
                } else {
                    Glide.with(itemView.context)
                            .load(imageUrlRequested)
                            .apply(RequestOptions().override(150.toPx(), 60.toPx()))
                            .into(itemView.findViewById(R.id.channelImage))
                    // The overlay and lock icon must be hidden explicitly because holders are
                    // reused; without this, a tile that once showed locked content would stay
                    // covered.
                    itemView.findViewById<View>(R.id.lockedImageOverlay).hide()
                    itemView.findViewById<ImageView>(R.id.lockedImage).hide()
                }
            }
            val channel = itemView.findViewById<FrameLayout>(R.id.channelHolder)
            // This listener is set even when the id is null. It captures isLocked from this check,
            // so a click reports the lock state that was decided when the tile was bound.
            channel.setOnClickListener {
                clickCallback?.invoke(videoData, isLocked)
            }
        }
    }

}
