package co.quarevio.spectartv.ui.onboarding

import androidx.navigation.ActionOnlyNavDirections
import co.quarevio.spectartv.R
import co.quarevio.spectartv.data.repository.UserRepository
import co.quarevio.spectartv.ui.base.BaseViewModel

class OnBoardingViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    /** login stores the session; splash then goes on with the config, menu and first screen. */
    fun login(username: String, password: String) {
        safeRepositoryApiCall({ userRepository.login(username, password) }) {
            navigate(ActionOnlyNavDirections(R.id.splashFragment))
        }
    }
}
