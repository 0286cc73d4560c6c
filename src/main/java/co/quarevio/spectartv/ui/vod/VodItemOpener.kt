/*
 * Routes a tapped catalog item to the screen for its type. An unlocked item goes straight there. A
 * locked one first passes through askPinThenOpen with the stored PIN, the adult flag and the
 * higher of the item and channel ratings.
 */
package co.quarevio.spectartv.ui.vod

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import co.quarevio.spectartv.HomeNavGraphDirections
import co.quarevio.spectartv.data.model.VideoType
import co.quarevio.spectartv.data.model.VodRowItem
import co.quarevio.spectartv.ui.live.askPinThenOpen
import co.quarevio.spectartv.utils.LockVideoUtil

/** Opens a catalog item by its type; a locked one asks for the parental PIN first. */
fun Fragment.openVodItem(video: VodRowItem, isItemLocked: Boolean, parentalPin: String?, viewModel: VodViewModel) {
    if (!isItemLocked) return navigateToVodItem(video, viewModel)
    // The higher of the item and channel ratings is what the PIN prompt checks.
    val rating = LockVideoUtil().takeHigherRating(video.parentalRating, video.channelRating)
    askPinThenOpen(parentalPin, video.isAdult ?: false, rating) { navigateToVodItem(video, viewModel) }
}

private fun Fragment.navigateToVodItem(video: VodRowItem, viewModel: VodViewModel) {
    // Any other type, a null one included, plays as VOD by id.
    val directions: NavDirections = when (video.videoType) {
        // Channels open in the live player by id, without a group filter.
        VideoType.CHANNEL -> HomeNavGraphDirections.toPictureInPictureLivePlayer().setChannelId(video.id)
        // EPG items need a request first. Navigation happens in its callback, so nothing opens if
        // the reply has no programme.
        VideoType.EPG -> return viewModel.fetchProgramme(video.id.orEmpty()) {
            findNavController().navigate(HomeNavGraphDirections.toProgramDetailsFragment().setEpgProgramme(it))
        }
        VideoType.SERIES -> HomeNavGraphDirections.toSeasonFragment(video)
        else -> HomeNavGraphDirections.toPictureInPictureLivePlayer().setVodId(video.id)
    }
    findNavController().navigate(directions)
}
