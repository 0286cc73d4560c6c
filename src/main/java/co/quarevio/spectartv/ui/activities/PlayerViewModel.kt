/*
 * Asks the repository for the stream of a channel, programme or VOD and passes the body's URL to
 * the caller; failures go to the inherited error LiveData.
 */
package co.quarevio.spectartv.ui.activities

import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class PlayerViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    fun loadStream(args: PiPLivePlayerActivityArgs, onUrl: (String) -> Unit) {
        safeRepositoryApiCall({ userRepository.streamRequest(args.channelId, args.programId, args.vodId) }) {
            it.body()?.url?.let(onUrl)
        }
    }
}
