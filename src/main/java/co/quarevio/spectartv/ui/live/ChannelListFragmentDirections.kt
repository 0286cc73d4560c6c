/*
 * Forwards to the home graph's global action for the PiP player.
 */
package co.quarevio.spectartv.ui.live

import co.quarevio.spectartv.HomeNavGraphDirections

object ChannelListFragmentDirections {
    fun toPictureInPictureLivePlayer() = HomeNavGraphDirections.toPictureInPictureLivePlayer()
}
